/*
 * Stand-in for the base Application class of another library: the app's NewsApplication extends it.
 */
package com.chinainternetthings.utils;

import android.app.Application;

public class App extends Application {
}
