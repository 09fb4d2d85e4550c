/*
 * One click listener class serves three kinds of view, and the mode set by each constructor picks
 * the behaviour. Mode 0 selects a SiteAdapter row and reports it, mode 1 imports a site from the
 * import page once, and mode 2 moves the update reminder on and closes the update dialog. target
 * and data hold the objects each mode casts back, so they must match the constructor that set the
 * mode.
 */
package settings;

import android.view.View;
import android.widget.ImageView;

import app.ui.SiteImportPage;
import app.util2.AppUtils;
import app.util2.PrefsKt;
import app.util2.UpdateChecker;
import com.ralbetra.floattime.R;
import com.ralbetra.floattime.data.SiteInfo;
import com.ralbetra.floattime.dialog.UpdateDialog;
import com.ralbetra.floattime.utils.SiteHelper;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

public final class ClickDispatcher implements View.OnClickListener
{
  public final int mode;
  public final Object target;
  public final Object data;

  public ClickDispatcher(SiteAdapter.SiteViewHolder holder, SiteAdapter adapter)
  {
    mode = 0;
    target = holder;
    data = adapter;
  }

  public ClickDispatcher(SiteImportPage.SiteListAdapter.SiteHolder holder, SiteInfo siteInfo)
  {
    mode = 1;
    target = holder;
    data = siteInfo;
  }

  public ClickDispatcher(UpdateDialog dialog, String updateNotifyType)
  {
    mode = 2;
    target = dialog;
    data = updateNotifyType;
  }

  @Override
  public final void onClick(View view)
  {
    switch (mode) {
      case 0:
          {
            SiteAdapter.SiteViewHolder holder = (SiteAdapter.SiteViewHolder) target;
            SiteAdapter adapter = (SiteAdapter) data;
            // The position is read at click time, so it reflects the row's current place in the
            // list. The row is marked selected before the callback sees it.
            int position = holder.getAdapterPosition();
            adapter.setSelectedPosition(position);
            Function2 onItemClick = adapter.onItemClick;
            if (onItemClick != null) {
              onItemClick.invoke(position, adapter.getData().getSiteInfo(position));
            }
            break;
          }
      case 1:
        {
        SiteImportPage.SiteListAdapter.SiteHolder holder = (SiteImportPage.SiteListAdapter.SiteHolder) target;
        SiteInfo siteInfo = (SiteInfo) data;
        // Tag 0 marks a row not yet imported. After the add and save the tag becomes 1, so later
        // clicks on the row do nothing, and a null or other tag is ignored too.
        if (Objects.equals(holder.itemView.getTag(), 0)) {
          // 没有导入
          SiteHelper helper = SiteHelper.Companion.getInstance();
          helper.sites.add(siteInfo);
          helper.save();
          holder.itemView.setTag(1);
          ImageView imageView = holder.itemView.findViewById(R.id.iv_import);
          imageView.setImageResource(R.drawable.ic_check_circle);
        }
        break;
        }
      // Covers mode 2 and any other mode value.
      default:
          {
            UpdateDialog dialog = (UpdateDialog) target;
            String updateNotifyType = (String) data;
            if (dialog.showNotifyOption) {
              // Each choice pushes the reminder one step later: undefined, next, tomorrow, next
              // week, next month, never. An unmatched value, including notify_never, leaves the
              // setting as it is, but the toast still shows.
              switch (updateNotifyType) {
                case "notify_undefined":
                  UpdateChecker.instance.setUpdateNotify("notify_next");
                  break;
                case "notify_next":
                  UpdateChecker.instance.setUpdateNotify("notify_tomorrow");
                  break;
                case "notify_tomorrow":
                  UpdateChecker.instance.setUpdateNotify("notify_next_week");
                  break;
                case "notify_next_week":
                  UpdateChecker.instance.setUpdateNotify("notify_next_month");
                  break;
                case "notify_next_month":
                  UpdateChecker.instance.setUpdateNotify("notify_never");
                  break;
                default:
                  break;
              }

              AppUtils.showToast("可以到设置里手动检测更新");
            }

            // The time is recorded and the dialog closed whether or not the reminder options were
            // shown.
            PrefsKt.writeSetting(UpdateChecker.instance, "last_update_notify", System.currentTimeMillis());

            dialog.dismiss();
            break;
          }
    }
  }
}
