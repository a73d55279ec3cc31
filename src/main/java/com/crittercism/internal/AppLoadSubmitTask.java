/*
 * Ends the "App Load" transaction through the handler's manager when the executor runs it.
 */
package com.crittercism.internal;

final class AppLoadSubmitTask implements Runnable {
  final IdleAppLoadHandler handler;

  AppLoadSubmitTask(IdleAppLoadHandler handler) {
    this.handler = handler;
  }

  @Override public final void run() {
    handler.manager.endTransaction("App Load");
  }
}
