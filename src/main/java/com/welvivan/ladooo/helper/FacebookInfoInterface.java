/*
 * Callbacks reporting a posted message and a login status as strings.
 */
package com.welvivan.ladooo.helper;

public interface FacebookInfoInterface {
  public void onMessagePosted(String message);

  public void onLoggedIn(String status);
}
