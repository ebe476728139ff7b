/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package app.chat;

import android.app.Application;

public class mhdapp extends Application{
}
