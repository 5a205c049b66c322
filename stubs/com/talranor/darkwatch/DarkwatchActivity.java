/*
 * Stand-in for the game engine's activity, which Play starts. The engine is not part of this
 * project: this plain screen only shows which disc image the game would run from.
 */
package com.talranor.darkwatch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class DarkwatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        File game = GameFolders.findGame(this);
        TextView text = new TextView(this);
        text.setText(game == null ? "No game" : game.getPath());
        setContentView(text);
    }
}
