package ru.norrivik.engine;

import android.app.Application;

/**
 * Application base of the games on this engine.
 */
public class GameApplication extends Application {
}
