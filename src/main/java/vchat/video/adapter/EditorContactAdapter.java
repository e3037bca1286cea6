/*
 * Shows one centred text row for each recipient's nickname, followed by one extra "+" row. Tapping
 * the "+" row gives the listener a copy of the current list, so changes to that copy do not touch
 * the adapter's contacts.
 */
package vchat.video.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.greendao.user.UserBase;

/**
 * The editor's recipients, by name, then a "+" that hands the list to its listener (to add more).
 */
public class EditorContactAdapter extends RecyclerView.Adapter<EditorContactAdapter.ViewHolder> {

    public interface OnPlusClickListener {
        void onPlusClick(List<UserBase> list);
    }

    private final List<UserBase> contacts = new ArrayList<>();
    private OnPlusClickListener plusClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView view) {
            super(view);
            name = view;
        }
    }

    public void setOnPlusClickListener(OnPlusClickListener listener) {
        plusClickListener = listener;
    }

    public void addContact(UserBase user) {
        contacts.add(user);
        // Rebinds every row, because the "+" row moves down one position with each add; duplicate
        // contacts are not checked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The + 1 is the trailing "+" row: with three contacts there are four items, where
        // positions 0 to 2 are names and position 3 is the plus.
        return contacts.size() + 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position < contacts.size()) {
            holder.name.setText(contacts.get(position).getNickname());
            // Row views are recycled, so a holder that once showed "+" would otherwise keep its
            // click listener and still open the picker.
            holder.name.setOnClickListener(null);
        } else {
            holder.name.setText("+");
            holder.name.setOnClickListener(v -> {
                if (plusClickListener != null) {
                    plusClickListener.onPlusClick(new ArrayList<>(contacts));
                }
            });
        }
    }
}
