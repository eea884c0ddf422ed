/*
 * Brings up the stub server on the port from stub.port, or 8765 if that is unset, and points the
 * app's API base and stub address at it unless they are already set. It then boots the host and
 * launches the main activity. It reads the title, each drawer row's title and each shown sound's
 * name into one block of text and prints it. The finally block stops the server whether or not
 * boot or launch throws.
 */
package com.selmevel.relaxingnaturesounds;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's start command: starts the stub server, then the app from its launcher in its host (Robolectric), and
 * prints what the main screen shows. It drives no screen and asserts nothing; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port", "8765"));
        StubServer server = new StubServer();
        server.start(port);
        System.setProperty("app.api.base", System.getProperty("app.api.base", "http://127.0.0.1:" + port + "/"));
        System.setProperty("stub.server", System.getProperty("stub.server", "http://127.0.0.1:" + port));
        try {
            AppHost.boot();
            MainActivity main = AppHost.launch();
            StringBuilder screen = new StringBuilder("\n=== " + main.getClass().getSimpleName() + " ===\n");
            screen.append("Title: ").append(((TextView) main.findViewById(R.id.textView_home_title)).getText()).append('\n');
            ListView drawer = main.findViewById(R.id.list_menu_home);
            screen.append("Drawer:");
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                // Rows are built from the adapter rather than taken from the shown list, so rows
                // scrolled off screen are printed too.
                View row = drawer.getAdapter().getView(i, null, drawer);
                TextView title = row.findViewById(R.id.txt_nav_title);
                // A row with no txt_nav_title view is printed as Premium.
                screen.append(" [").append(title != null ? title.getText().toString().trim() : "Premium").append(']');
            }
            screen.append("\nSounds:");
            RecyclerView sounds = main.findViewById(R.id.recyclerView_home_sounds);
            // Only the sound views currently laid out are read, so sounds off screen are left out;
            // an item with no name view is printed as ad.
            for (int i = 0; i < sounds.getChildCount(); i++) {
                View item = sounds.getChildAt(i);
                TextView name = item.findViewById(R.id.textView_homeSoundItem_soundName);
                screen.append(" [").append(name != null ? name.getText() : "ad").append(']');
            }
            System.out.println(screen.append('\n'));
        } finally {
            server.stop();
        }
    }
}
