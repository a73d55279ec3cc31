/*
 * Keeps one process-wide ConfigMessage, which is read from and written back to the API response
 * message cached by LadoooContext. getInstance builds the holder lazily. It loads the config from
 * that cache and, if none is found, starts from an empty ConfigMessage and saves it back.
 * setConfigHolder can replace the shared instance or set it to null, and after a null getInstance
 * builds a new one on its next call.
 */
package com.welvivan.ladooo.lab;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.ConfigMessage;

import java.util.Date;

public class ConfigHolder implements PulsaFreeConstants {

  private static ConfigHolder configHolder;

  public static ConfigHolder getConfigHolder() {
    return configHolder;
  }

  public static void setConfigHolder(ConfigHolder configHolder) {
    ConfigHolder.configHolder = configHolder;
  }

  /**
   * Returns the shared holder, creating it on first use
   */
  public static ConfigHolder getInstance() {
    if (configHolder != null) {
      return configHolder;
    } else {
      configHolder = new ConfigHolder();
      configHolder.configMessage = configHolder.load();
      if (configHolder.configMessage == null) {
        configHolder.configMessage = new ConfigMessage();
        // save does nothing when no API response is cached, so in that case the new empty config
        // exists only in memory.
        configHolder.save();
      }
      return configHolder;
    }
  }
  private ConfigMessage configMessage;
  /**
   * Only assigned through setCreatedAt; nothing in this class sets it.
   */
  private Date createdAt;

  public ConfigMessage getConfigMessage() {
    return configMessage;
  }

  public void setConfigMessage(ConfigMessage configMessage) {
    this.configMessage = configMessage;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  /**
   * The config is kept in the cached API response, which LadoooContext persists.
   */
  private void save() {
    APIResponseMessage cached = LadoooContext.getInstance().getApiResponseMessage();
    if (cached != null) {
      cached.setConfigMessage(configMessage);
      LadoooContext.getInstance().setApiResponseMessage(cached);
    }
  }

  private ConfigMessage load() {
    APIResponseMessage cached = LadoooContext.getInstance().getApiResponseMessage();
    return cached != null ? cached.getConfigMessage() : null;
  }

}
