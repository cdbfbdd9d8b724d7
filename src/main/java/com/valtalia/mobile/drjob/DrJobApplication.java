/*
 * Application subclass that stores itself in a static field when it is created, so any code can
 * reach it through getApplication.
 */
package com.valtalia.mobile.drjob;

import com.activeandroid.app.Application;

public class DrJobApplication extends Application {
	  static DrJobApplication app;

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    app = this;
	  }

	  public static DrJobApplication getApplication() {
	    return app;
	  }
}
