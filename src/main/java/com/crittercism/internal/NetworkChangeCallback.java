package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * This callback is used to listen network state changes and notify the upload scheduler.
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

  final UploadScheduler owner;

  public NetworkChangeCallback(UploadScheduler owner) {
    this.owner = owner;
  }

  @Override
  public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
  }

  @Override
  public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
  }

  @Override
  public final void onAvailable(Network network) {
    // A newly available network triggers a send only if data arrived while sending was not
    // possible.
    if (owner.sendPending) {
      // data is waiting to be sent
      owner.scheduleSend();
    }
  }

  @Override
  public final void onLosing(Network network, int maxMsToLive) {
    Logger.debug("onLosing: " + network);
  }

  @Override
  public final void onLost(Network network) {
  }

}
