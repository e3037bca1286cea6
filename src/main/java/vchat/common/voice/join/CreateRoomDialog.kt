package vchat.common.voice.join

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import vchat.common.R

/**
 * The form for a new voice room: its name, type and category (both numbered from 1, in the order
 * of their lists); submitting hands them on, cancelling cancels the dialog.
 */
class CreateRoomDialog(context: Context, private val onSubmit: OnSubmit) : Dialog(context) {

    interface OnSubmit {
        fun onSubmit(name: String, type: Int, category: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_room)
        findViewById<View>(R.id.create_room_submit)!!.setOnClickListener {
            onSubmit.onSubmit(findViewById<EditText>(R.id.create_room_name)!!.text.toString(),
                findViewById<Spinner>(R.id.create_room_type)!!.selectedItemPosition + 1,
                findViewById<Spinner>(R.id.create_room_category)!!.selectedItemPosition + 1)
        }
        findViewById<View>(R.id.create_room_cancel)!!.setOnClickListener { cancel() }
    }
}
