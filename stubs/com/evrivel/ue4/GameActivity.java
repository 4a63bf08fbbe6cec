package com.evrivel.ue4;

import android.app.Activity;

/**
 * Stand-in for the game engine's GameActivity, which the engine passes to every plug-in call and
 * which a notification opens. The engine itself is not part of this project: a plain Activity.
 */
public class GameActivity extends Activity
{
}
