/*
 * Builds a new themed Dialog from dialog_guide_to_keyboard on every show and sends the three
 * button taps to BackDialogListener through one click listener. A touch outside the dialog cancels
 * it, which logs a cancel event. The caller's dismiss listener is attached, and onShow fires after
 * the dialog appears.
 */
package com.ixvonix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.manager.App;

public class GuideDialog {

  private View backBackground, backTop;

  private Dialog dialog;

  private BackDialogListener listener;

  public interface BackDialogListener {
    void onShow();

    void onOk();

    void onNotNow();

    void onClose();
  }

  public GuideDialog(BackDialogListener backDialogListener) {
    this.listener = backDialogListener;
  }

  /**
   * Taps from views with any other id are ignored.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.btn_ok: {
          if (listener != null) {
            listener.onOk();
          }
          break;
        }

        case R.id.ic_delete: {
          if (listener != null) {
            listener.onClose();
          }
          break;
        }

        case R.id.btn_not: {
          if (listener != null) {
            listener.onNotNow();
          }
          break;
        }
      }
    }
  };

  private Dialog createDialog(Context context) {
    // Also stores the dialog in the field, so dismiss() acts on the newest instance.
    dialog = new Dialog(context, R.style.MyDialog);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide_to_keyboard, null);
    dialog.setContentView(view);
    backBackground = view.findViewById(R.id.back_background);
    backTop = view.findViewById(R.id.back_top);
    ScreenSize.setBackground(context, R.drawable.back_background, backBackground);
    ScreenSize.setBackground(context, R.drawable.back_top, backTop);

    /** Add action **/
    View actionOk = view.findViewById(R.id.btn_ok);
    TextView actionNot = (TextView) view.findViewById(R.id.btn_not);
    View actionClose = view.findViewById(R.id.ic_delete);

    if (clickListener != null) {
      actionOk.setOnClickListener(clickListener);
      actionNot.setOnClickListener(clickListener);
      actionClose.setOnClickListener(clickListener);
    }

    return dialog;
  }

  public boolean show(Context context, DialogInterface.OnDismissListener listener) {
    // Dismisses a dialog that is still showing before replacing it, which also fires that dialog's
    // own dismiss listener.
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = createDialog(context);
    // A cancel also dismisses, so the cancel log comes first and the dismiss listener runs after
    // it.
    dialog.setCanceledOnTouchOutside(true);
    if (listener != null) {
      dialog.setOnDismissListener(listener);
    }
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        Analytics.logEvent(App.getAppContext(),"back_dialog_cancel");
      }
    });
    dialog.show();
    if (this.listener != null) this.listener.onShow();
    // Always true; nothing in this method reports failure.
    return true;
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

}
