/*
 * Shows toasts, a delayed full-screen loading dialog and several alert, confirm and choice
 * dialogs, and keeps open dialogs in static fields so that each kind can be limited to one at a
 * time. The loading dialog is posted through a lazily created Handler and cleared by
 * dismissProgressDialog, whose sShowLoadingDialog flag also stops a show that is still waiting out
 * its delay. Alert-style dialogs share sAlertDialog: alert and showSystemNotificationDialog refuse
 * to open while it is set, and their button handlers and cancel listeners set it back to null. The
 * sync-choice dialog has its own sStockDlg slot. All of this static state is read and written
 * without locking.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiQuoteRecommendStockActivity;
import com.wellebex.qii.activity.QiiSocialShareActivity;
import com.wellebex.qii.activity.QiiSocialTransCommentActivity;

/**
 * 统一弹出框管理工具
 * 
 */
public final class QIINotificationHelper {	
    /**
     * The alert-style dialog currently tracked; while non-null, alert and
     * showSystemNotificationDialog return without showing anything, while confirm and
     * confirmByCustomStyle overwrite it.
     */
    private static AlertDialog sAlertDialog;
    /**
     * Created on the first showProgressDilalog call with the no-argument constructor, so it runs
     * its posts on the looper of that first calling thread.
     */
    private static Handler sHanderIdle;
	/**
	 * Set only when the delayed runnable actually shows a dialog; while non-null, further loading
	 * requests are ignored.
	 */
	static Dialog sLoadingDialog;	
	/**
	 * Sync-choice dialog; cleared again on item click or cancel, so only one can be open.
	 */
	static AlertDialog sStockDlg;    
    /**等待对象*/
	static Object sLoadingLock = new Object();
	/**是否显示等待框*/
    static boolean sShowLoadingDialog;

	public static void showMessage(String msg){
		// Uses the application context, so no activity is needed; the toast sits at the top
		// centre, 20 px down.
		Toast toast = Toast.makeText(CommonApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
		toast.show();
	}	
	
    /**
     * 显示进度条
     * @param isDeay 是否延时1S显示
     */
    public static void showProgressDilalog(final Activity activity, boolean isDeay){
    	// A null hint keeps the text from the layout.
    	showProgressDilalog(activity,null,isDeay);
    }
    /**
     * 显示进度条
     * @param isDeay 是否延时1S显示
     */
    public static void showProgressDilalog(final Activity activity,String sClew, boolean isDeay){
        // Delay in milliseconds: 1000 when isDeay is true; 0 still posts, so the dialog appears on
        // a later pass of the message loop.
        int delaySecond = 0;
        if(isDeay){
        	delaySecond = 1000;
        }        
        final CommonApplication app = CommonApplication.getInstance();
        // Only an already shown dialog blocks here; two calls made within the delay both post
        // runnables, and the check inside the runnable lets just the first one show.
        if(app == null || sLoadingDialog != null || activity == null || activity.isFinishing()) {
            return;
        }
        
        if (null == sHanderIdle) {
            sHanderIdle = new Handler();
        }
        
        // Lets dismissProgressDialog cancel a pending show: with isDeay true and a dismiss after
        // 300 ms, the flag is false when the 1000 ms runnable runs, so no dialog appears.
        sShowLoadingDialog = true;
        sHanderIdle.postDelayed(new Runnable() {            
        	public void run() {
        		// Conditions are checked again because the flag, the activity and the slot may all
        		// have changed during the delay.
        		if(!sShowLoadingDialog || activity.isFinishing() || null != sLoadingDialog) {
        			return;
        		}
        		
                //配置背景
                Display display=activity.getWindowManager().getDefaultDisplay();                
                Window window = null;
                WindowManager.LayoutParams windowLayoutParams;
                // Back release goes through dismissProgressDialog first; the dialog is cancelable,
                // so without this Back would close it while sLoadingDialog stayed set and blocked
                // every later show.
                final Dialog dialog = new Dialog(activity, R.style.qii_progress_dialog) {                    
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP){
                            dismissProgressDialog();
                        }
                        return super.dispatchKeyEvent(event);
                    }
                };
                window = dialog.getWindow();
                // Transparent window stretched to the full display size.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                windowLayoutParams = window.getAttributes();
                windowLayoutParams.height = display.getHeight();
                windowLayoutParams.width = display.getWidth();
                
                window.setAttributes(windowLayoutParams);
                dialog.setCancelable(true);
                // Outside touches are ignored, so Back is the only way the user can close it.
                dialog.setCanceledOnTouchOutside(false);
    
                
                View view = LinearLayout.inflate(activity, R.layout.qii_progress_dialog, null);
                TextView clew = (TextView) view.findViewById(R.id.qii_msg_loadding_clew);
                // A null or empty hint keeps the layout's default text.
                if(!TextUtils.isEmpty(sClew)){
                	clew.setText(sClew);
                }
                
                View img = view.findViewById(R.id.loading_img);
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(app, R.anim.loading_animation);
                img.startAnimation(hyperspaceJumpAnimation);
                
                // Content is 20 px narrower than the display and full height.
                dialog.addContentView(view, new LinearLayout.LayoutParams(display.getWidth() - 20, LinearLayout.LayoutParams.MATCH_PARENT));
                // Stored before show so a Back press on the visible dialog finds it in the slot.
                sLoadingDialog = dialog;
                dialog.show();
            }
        }, delaySecond);
    }
    
    /**
     * 停止进度条
     */
    public static void dismissProgressDialog(){
        // Clearing the flag first also cancels a show still waiting in the Handler, even when no
        // dialog exists yet.
        sShowLoadingDialog = false;
        if(sLoadingDialog != null && sLoadingDialog.isShowing()){
            sLoadingDialog.dismiss();
        }
        // Reset unconditionally so that a dialog that was closed some other way no longer blocks
        // new ones.
        sLoadingDialog = null;
    }
    /**
     * 弹出提示框，标题为"信息提示"，按钮为"关闭"
     * @param context
     * @param msg
     */
    public static void alert(Context context, String msg){
        // No listener, a default title and a close button.
        alert(context, msg, null, "信息提示", "关闭");
    }
    /**
     * 弹出提示框，已有提示框显示时不再弹出
     * @param context
     * @param msg
     */
    public static void alert(Context context, String msg, DialogInterface.OnClickListener clickListner
            ,String title, String btnText) {
        // While any tracked alert is open, or the activity is finishing, the message is dropped,
        // not queued.
        if(sAlertDialog != null || isActivityFinished(context)) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title).setMessage(msg);
        // The slot is cleared before the caller's listener runs, so that listener may open another
        // alert.
        final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                sAlertDialog = null;
                arg0.dismiss();
                if(clickListner != null){
                    clickListner.onClick(arg0, arg1);
                }
            }
        };
        
        // Not cancelable and no outside touch, so the button is the only way out and always clears
        // the slot.
        builder.setCancelable(false);
        builder.setNegativeButton(btnText, mOnClickListener);
        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);
    }
    /**
	 * 弹出确认消息框
	 * @param ctx 上下文，如果对应的Activity已结束，不弹出
	 * @param title 标题，如果为空，显示: "信息提示" 
	 * @param msg 确认信息
	 * @param positiveBtnText "确定"按钮显示的汉字，如果为空，不显示此按钮
	 * @param positiveClick 点击"确定"按钮，弹出事件相应
	 */
	public static void confirm(Context ctx, String title, String msg, String positiveBtnText, DialogInterface.OnClickListener positiveClick){		
		// An empty title gets the default one; the negative button has no listener and just closes
		// the dialog.
		confirm(ctx, TextUtils.isEmpty(title)?"信息提示":title, msg, positiveBtnText, positiveClick
		          , "取消", null);		
	}
	
	  /**
     * 弹出确认消息框
     * @param ctx 上下文，如果对应的Activity已结束，不弹出
     * @param title 标题
     * @param msg 确认信息
     * @param positiveBtnText "确定"按钮显示的汉字，如果为空，不显示此按钮
     * @param positiveClick 点击"确定"按钮，弹出事件相应
     * @param negativeBtnText "取消"按钮显示的汉字，如果为空，不显示此按钮
     * @param negativeClick 点击"取消"按钮，弹出事件相应
     */
    public static void confirm(Context ctx, String title, String msg, String positiveBtnText, 
            final DialogInterface.OnClickListener positiveClick, 
            String negativeBtnText, final DialogInterface.OnClickListener negativeClick){     
                
	        // Unlike alert, an open tracked dialog does not block this one; the slot is simply
	        // replaced.
	        if(isActivityFinished(ctx)) {
	            return ;
	        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
        
        //设置标题、信息
        builder.setTitle(title).setMessage(msg);
        
        //构建响应事件
        final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                sAlertDialog = null;
                // -1 and -2 are the framework's positive and negative button codes; each goes to
                // its own listener, and a missing listener just means the button closes the
                // dialog.
                if(-1 == arg1 && positiveClick != null) {
                    positiveClick.onClick(arg0, arg1);
                }
                else if(-2 == arg1 && negativeClick != null) {
                    negativeClick.onClick(arg0, arg1);
                }
            }
        };
        // An empty text leaves that button out; with both empty, only Back can close the dialog.
        if(!TextUtils.isEmpty(positiveBtnText)){
            builder.setPositiveButton(positiveBtnText, mOnClickListener);
        }
        if (!TextUtils.isEmpty(negativeBtnText)) {
            builder.setNegativeButton(negativeBtnText, mOnClickListener);
        }
        
        // Back cancels without calling onClick, so this listener is what clears the slot in that
        // case.
        builder.setOnCancelListener(clearAlertOnCancel());
        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);     
    }
	
	/**
	 * 自定义布局的弹出框:确定、取消 按钮位于下方并排
	 * @param ctx
	 * @param title
	 * @param msg
	 * @param positiveBtnText
	 * @param positiveClick
	 * @param negativeBtnText
	 * @param negativeClick
	 */
	public static void confirmByCustomStyle(Context ctx, String title, String msg, String positiveBtnText, 
            final android.view.View.OnClickListener positiveClick, 
            String negativeBtnText, final android.view.View.OnClickListener negativeClick){       
        if(isActivityFinished(ctx)) {
            return ;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Both buttons come from the custom layout rather than the builder.
        View view = LayoutInflater.from(ctx).inflate(R.layout.splash_customdialog, null);
        final Button positiveButton = (Button)(view.findViewById(R.id.positiveButton));
        final Button negativeButton = (Button)(view.findViewById(R.id.negativeButton));
        positiveButton.setText(positiveBtnText);
        negativeButton.setText(negativeBtnText);
        builder.setView(view);
        
        // Button texts are set even when empty, but a listener is attached only when both text and
        // listener are present; a tapped button closes the dialog and clears sAlertDialog before
        // the listener runs.
        final AlertDialog dialog = builder.create();
        if(!TextUtils.isEmpty(positiveBtnText) && positiveClick != null){
            positiveButton.setOnClickListener(dismissThen(dialog, positiveClick));
        }
        
        if(!TextUtils.isEmpty(negativeBtnText) && negativeClick != null){
            negativeButton.setOnClickListener(dismissThen(dialog, negativeClick));
        }
        
        dialog.setOnCancelListener(clearAlertOnCancel());
        sAlertDialog = dialog;
        dialog.show();
        // Outside touches are ignored, but Back still cancels and goes through the cancel
        // listener.
        sAlertDialog.setCanceledOnTouchOutside(false);
    }
	
	/**
	 * 判断该上下文对应的Activity已销毁
	 * @param ctx
	 * @return
	 */
	private static boolean isActivityFinished(final Context ctx){
    	// Starts true, so a null context counts as finished; non-Activity contexts such as the
    	// application never do.
    	boolean isFinished=true;
    	if(ctx!=null){
	    	if(ctx instanceof Activity){
	    		Activity act=(Activity)ctx;
	    		if(act==null||!act.isFinishing()){
	    			isFinished=false;
	    		}
	    	}else{
	    		isFinished=false;
	    	}    		
    	}
    	return isFinished;
    }

	/**
	 * Clears the slot only when it still points at the cancelled dialog, so cancelling an older
	 * dialog cannot clear a newer one.
	 */
	private static DialogInterface.OnCancelListener clearAlertOnCancel() {
		return new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (sAlertDialog == dialog) {
					sAlertDialog = null;
				}
			}
		};
	}

	/**
	 * Clears the slot if it holds this dialog, dismisses it, and only then runs the caller's
	 * click.
	 */
	private static View.OnClickListener dismissThen(final Dialog dialog, final View.OnClickListener click) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (sAlertDialog == dialog) {
					sAlertDialog = null;
				}
				dialog.dismiss();
				click.onClick(v);
			}
		};
	}
	
	/**
	 * Empty overload; it shows nothing.
	 */
	public static void confirmMyStockDlg(Context ctx){}

	/**
	 * 自选股同步选择
	 * @param ctx 上下文对象
	 * @param activityToFinish 当前视图
	 * @param intent 待启动意图
	 */
	public static void confirmMyStockDlg(final Context ctx, final Activity activityToFinish,final Intent intent) {
		// Only one sync dialog at a time; a second call while one is open does nothing.
		if(isActivityFinished(ctx) || null != sStockDlg) {
		    return;
		}
		
		// Item positions are 0 merge, 1 cloud overwrites local, 2 local upload overwrites cloud.
		sStockDlg = new AlertDialog.Builder(ctx).setTitle("自选同步选择").setItems(
				new String[] { "合并云端跟本机", "云端覆盖本机", "本机上传覆盖云端" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int which) {						
						if (null != activityToFinish && !activityToFinish.isFinishing()){
							if(null != intent){
								// The "key_auth_resource" extra picks the next screen and defaults
								// to 1; any other value starts nothing, but the activity is still
								// finished.
								int type=intent.getIntExtra("key_auth_resource", 1);
								switch(type){
								case 1:
									intent.setClass(ctx,QiiSocialShareActivity.class);
									activityToFinish.startActivity(intent);
									break;
								case 2:
									intent.setClass(ctx,QiiSocialTransCommentActivity.class);
									activityToFinish.startActivity(intent);
									break;
								case 3:
									intent.setClass(ctx,QiiQuoteRecommendStockActivity.class);
									activityToFinish.startActivity(intent);
									break;
								}
							}
							activityToFinish.finish();
						}
						if(null != sStockDlg) {
                            sStockDlg = null;
                        }
						// Position 1 calls downlaodMyStocks(true), 2 uploads, and 0 or anything
						// else calls downlaodMyStocks(false).
						switch (which)
						{
						case 1:
							CommonApplication.getInstance().getRuntimeConfig().downlaodMyStocks(true);
							break;
						case 2:
							CommonApplication.getInstance().getRuntimeConfig().uploadMyStocks(null);
							break;
						default:
							CommonApplication.getInstance().getRuntimeConfig().downlaodMyStocks(false);
							break;
						}	
						if (null != activityToFinish)
				        {
				            activityToFinish.finish();
				        }
					}					
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back closes the list without an item click, so the slot is cleared here.
						sStockDlg = null;
					}
				}).show();
	}
	
	/**
	 * 显示系统通知对话框
	 * @param context
	 * @param message
	 */
	public static void showSystemNotificationDialog(final Context context, final String message) {
	    // Skipped while another tracked alert is open, or when there is no text to show.
	    if(sAlertDialog != null) {
	        return;
	    }
	    if(TextUtils.isEmpty(message)) {
	        return;
	    }
	    
	    if(isActivityFinished(context)) {
            return;
        }

	    View view = View.inflate(context, R.layout.qii_widget_system_notification, null);
	    TextView textView = (TextView) view.findViewById(R.id.system_notification_content);
	    textView.setText(message);
	    
	    // A local builder; it does not touch the sStockDlg field.
	    AlertDialog.Builder sStockDlg = new AlertDialog.Builder(context);
	    // The dialog is shown before setContentView, which then replaces the standard alert layout
	    // with the custom view.
	    sAlertDialog = sStockDlg.show();
	    sAlertDialog.setOnCancelListener(clearAlertOnCancel());
	    sAlertDialog.setContentView(view);
	    sAlertDialog.setCanceledOnTouchOutside(false);
	    sAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.x_style_rounded_rectangle_system_notification);
	    
	    View button = view.findViewById(R.id.system_notification_button);
	    button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button closes the dialog and clears the slot; Back goes through the cancel
                // listener instead.
                if (sAlertDialog != null) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
            }
        });
	}
	
    /**
     * Empty method; it does nothing.
     */
    public static void innerHelpDo(Context ctx, String picName){}
}
