/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (FCM cannot be reached here): a push as
 * the service receives it, its data being the delivering intent's extras.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  static final String MESSAGE_ID = "google.message_id";

  private final Map<String, String> data = new HashMap<>();
  private final String messageId;

  public RemoteMessage(Bundle extras) {
    String id = null;
    if (extras != null) {
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        if (MESSAGE_ID.equals(key)) {
          id = String.valueOf(value);
        } else if (value != null) {
          data.put(key, String.valueOf(value));
        }
      }
    }
    messageId = id;
  }

  @NonNull
  public Map<String, String> getData() {
    return data;
  }

  /** Null when the push carried no id. */
  @Nullable
  public String getMessageId() {
    return messageId;
  }
}
