/*
 * Shows the product's diamonds and price, then asks the presenter for its pay channels with the
 * default language. Each channel returned becomes a row. A tap on a row asks the presenter for a
 * Coda order on that channel, and the order's pay page then opens with the source string. The
 * presenter is attached while the view lives and detached when it is destroyed.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import vchat.common.R;
import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.entity.ProductInfo;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.RoomPayListContact;
import vchat.common.pay.RoomPayListPresenter;

/**
 * The pay channels for one product (through RoomPayListPresenter); choosing one creates a Coda
 * order, whose pay page then opens.
 */
public class RoomPayListDialog extends CenterFragmentDialog implements RoomPayListContact.View {

    /** The pay language sent with the channel list request: the pay centre's default. */
    private static final int PAY_LAN_DEFAULT = 0;

    private final ProductInfo product;
    private final String from;
    private final RoomPayListPresenter presenter = new RoomPayListPresenter();
    private LinearLayout channels;

    public RoomPayListDialog(ProductInfo product, String from) {
        this.product = product;
        this.from = from;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_pay_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.pay_channel_title)).setText(
                getString(R.string.pay_channel_title, product.diamond, product.price));
        channels = view.findViewById(R.id.pay_channels);
        // Attached before the request, so the reply can reach showChannelList.
        presenter.attach(this);
        presenter.loadPayChannelList(PAY_LAN_DEFAULT, product.product_id);
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so a late reply finds no view to update.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void showChannelList(List<PayChannelBean.Channel_list> channel_list) {
        // Old rows are cleared first, so a second reply replaces the list rather than adding to
        // it; a null list leaves it empty.
        channels.removeAllViews();
        if (channel_list == null) return;
        for (PayChannelBean.Channel_list channel : channel_list) {
            TextView row = (TextView) LayoutInflater.from(channels.getContext()).inflate(R.layout.pay_list_item, channels, false);
            row.setText(channel.name);
            // The order takes the source as a number, while the pay page gets the raw string.
            row.setOnClickListener(v -> presenter.createCodaOrder(product.product_id, channel.pay_type, channel.pay_channel, parseFrom()));
            channels.addView(row);
        }
    }

    @Override
    public void showCodaOrder(CodaOrderBean order) {
        if (order != null && !TextUtils.isEmpty(order.pay_url)) {
            LocalH5Provider.getInstance().openUrl(requireActivity(), order.pay_url, from);
        }
        // Closes whether or not a pay page opened, so an order without a URL just ends the dialog.
        dismiss();
    }

    /**
     * "12" gives 12; null or any text that is not a number gives 0, since parseInt throws
     * NumberFormatException for both.
     */
    private int parseFrom() {
        try {
            return Integer.parseInt(from);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
