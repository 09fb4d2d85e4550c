/*
 * Collects notification settings in public fields, plus a Notification whose when, audioStreamType
 * and flags are set directly. build passes the whole builder to PlatformNotificationBuilder and
 * returns the notification that builder makes. truncateText caps text length, and
 * NotificationAction uses it for titles.
 */
package app.util;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class NotificationBuilder {

  public Notification notification;

  public boolean showWhen;
  public ArrayList<NotificationAction> actions; // 操作
  public String channelId; // 通道ID
  public CharSequence contentTitle;// 内容标题
  public CharSequence contentText;// 内容文本
  public Context context;
  public Bundle extras;
  public int color; // 通知颜色
  public int priority; // 优先级
  public boolean visible;
  public @Deprecated
  ArrayList<String> people;
  public ArrayList<NotificationAction> wearActions;
  public Bitmap largeIcon;

  public NotificationBuilder(Context context, String channelId) {
    this.actions = new ArrayList<NotificationAction>();
    // 发送通知的时间
    this.showWhen = true;
    this.color = 0;
    this.wearActions = new ArrayList<NotificationAction>();
    this.notification = new Notification();
    this.context = context;

    this.channelId = channelId;
    this.notification.when = System.currentTimeMillis();
    this.notification.audioStreamType = -1;
    this.priority = 0;
    this.people = new ArrayList<String>();
    this.visible = true;
  }

  // 压缩文本（过长的话截断）
  public static CharSequence truncateText(CharSequence text) {
    if (text == null) {
      return text;
    }
    // For example, a 6000-char text returns its first 5120 chars. Null, and any text of 5120 chars
    // or fewer, comes back as the same object.
    return (text.length() > 5120) ? text.subSequence(0, 5120) : text;
  }

  public Notification build() {
    PlatformNotificationBuilder platform = new PlatformNotificationBuilder(this);
    int sdk = Build.VERSION.SDK_INT;
    Notification built;
    // Both branches for API 24 and above build directly. Only below 24 are the collected extras
    // put on the platform builder first.
    if (sdk >= 26) {
      built = platform.platformBuilder.build();
    } else if (sdk >= 24) {
      built = platform.platformBuilder.build();
    } else {
      platform.platformBuilder.setExtras(platform.extras);
      built = platform.platformBuilder.build();
    }
    return built;
  }

  /**
   * Sets or clears only the mask bits. For example, flags 0b0101 with mask 0b0100 and value false
   * gives 0b0001, and the other bits stay as they were.
   */
  public final void setFlag(int mask, boolean value) {
    if (value) {
      this.notification.flags |= mask;
    } else {
      this.notification.flags &= ~mask;
    }
  }
}
