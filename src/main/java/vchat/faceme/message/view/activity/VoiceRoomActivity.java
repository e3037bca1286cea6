/*
 * Shows the name and id of the room held by the shared RoomManager, read once when the screen is
 * created; the router opens it by the path on the class.
 */
package vchat.faceme.message.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import vchat.common.voice.RoomInfo;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/**
 * The voice room the user is in: its name and id.
 */
@Route(path = "/message/voiceroom")
public class VoiceRoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room);
        RoomInfo room = RoomManager.getInstance().getRoom();
        // With no current room, both text views keep what the layout gives them; the id is
        // formatted into a string resource.
        if (room != null) {
            ((TextView) findViewById(R.id.voice_room_name)).setText(room.name);
            ((TextView) findViewById(R.id.voice_room_id)).setText(getString(R.string.voice_room_id, room.room_id));
        }
    }
}
