/*
 * Builds and shows the app's dialogs. Each static method inflates a layout or uses a platform
 * dialog, fills in its text and wires taps to a caller callback. Most callbacks receive the
 * Dialog, so the caller decides when to dismiss it. Most methods show the dialog before returning
 * it; showProgressDialog and showLoadingDialog return it unshown. The only shared state is the
 * static progressBarDialog, which showProgressBarDialog creates at most once until
 * closeProgressBarDialog clears it. The month and date pickers keep the wheel choice in
 * one-element arrays that scroll listeners update and the exit and complete buttons report through
 * OnWheelCallBack.
 */
package almefen.ecarinsusale.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;
import java.util.Map;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.checkupdate.ProgressBarDialog;
import almefen.ecarinsusale.wheelview.OnWheelCallBack;
import almefen.ecarinsusale.wheelview.OnWheelScrollListener;
import almefen.ecarinsusale.wheelview.WheelView;
import almefen.ecarinsusale.wheelview.adapter.NumericWheelAdapter;

/**
 * dialog工具类
 */
@SuppressLint("InflateParams")
public class DialogUtil {

	/**
	 * Set by showProgressBarDialog and cleared only by closeProgressBarDialog; while it is
	 * non-null, later show calls return it and ignore their own arguments.
	 */
	public static ProgressBarDialog progressBarDialog;


	/**
	 * 创建进度对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context, Integer title, String content) {
		// Only built, never shown here, so the caller must call show(); setCancelable(true) lets
		// the back key dismiss it.
		final ProgressDialog dlg = new ProgressDialog(context);
		dlg.setCancelable(true);
		// title is a string resource id; when it is null no title is set and only the message
		// appears.
		if (title != null)
			dlg.setTitle(title.intValue());
		dlg.setMessage(content);
		return dlg;
	}

	/**
	 * 创建loading对话框
	 * @param context
	 * @param text
	 * @return
	 */
	public static Dialog showLoadingDialog(Context context, String text) {
		// Built but not shown, so the caller calls show(); it uses the same DialogTheme style as
		// the other custom dialogs.
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_show_loading, null);
		ImageView iv_content=(ImageView) layout.findViewById(R.id.iv_content);
		try {
			// Glide loads the loading image resource into iv_content and falls back to the
			// empty-square image on a load error; any exception thrown while setting this up is
			// only printed, so the dialog is still returned.
			Glide.with(context)
					.load(R.mipmap.loading_ecar)
					.error(R.mipmap.loading_empty_square)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(iv_content);
		}catch (Exception e){
			e.printStackTrace();
		}
		// The window's attributes are edited in place and handed to onWindowAttributesChanged so
		// that centered gravity takes effect.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps don't close it, but the back key still can, because cancelable stays at
		// Dialog's default.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		return dlg;
	}


	/**
	 * 个人上传头像弹出窗口
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog showUserPhotoDialog(Context context, final BackCall alertDo,
			DialogInterface.OnCancelListener cancelListener) {
		// Both option taps go to the same BackCall.deal with the tapped view's id and this dialog,
		// so a single callback tells the two choices apart by id and must dismiss the dialog
		// itself.
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		@SuppressWarnings("static-access")
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_user_photo, null);
		layout.findViewById(R.id.dialog_user_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDo.deal(R.id.dialog_user_photo, dlg);
			}
		});
		layout.findViewById(R.id.dialog_user_Album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDo.deal(R.id.dialog_user_Album, dlg);
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps and the back key cancel the dialog and fire cancelListener when one is
		// given; these are the only ways it closes without going through the callback.
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
	
	
	public static Dialog showUpdateDialog(Context context,boolean isCancelable,String tit,String cont,
			String left, String rg,
			final CustomDialogButtonClickListener customDialogButtonClickListener){
		// Serves one- or two-button layouts: when left is empty, ll_two is hidden and the single
		// ll_one row shows rg; otherwise ll_two keeps its inflated visibility and shows left and
		// rg. Both right-hand buttons call rightButtonOnClickListener, so the callback doesn't
		// care which row was used.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_update_new, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		TextView dialog_cancle=(TextView) layout.findViewById(R.id.dialog_cancle);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);
		TextView choose_ok=(TextView) layout.findViewById(R.id.choose_ok);
		LinearLayout ll_one=(LinearLayout) layout.findViewById(R.id.ll_one);
		LinearLayout ll_two=(LinearLayout) layout.findViewById(R.id.ll_two);
		title.setText(tit);
		content.setText(cont);
		// Example: an empty left with rg "OK" shows only choose_ok labeled "OK"; left "Later" and
		// rg "Update" label dialog_cancle and choose_oks instead.
		if(AbStrUtil.isEmpty(left)){
			ll_two.setVisibility(View.GONE);
			ll_one.setVisibility(View.VISIBLE);
			choose_ok.setText(rg);
		}else{
			dialog_cancle.setText(left);
			choose_oks.setText(rg);
		}
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});
		choose_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps never close this dialog; the isCancelable value set below only controls the
		// back key.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		// With false, neither back nor outside taps close the dialog, so a button callback must
		// call dismiss.
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	/**
	 * 显示进度条对话框，已存在时直接返回
	 *
	 * @param context
	 * @param title
	 * @param isDisplayProgressNumber
	 * @param max_number
	 * @return
	 */
	public static ProgressBarDialog showProgressBarDialog(Context context, String title, boolean isDisplayProgressNumber,
			long max_number) {
		// An existing dialog is returned as is, so this call's title, number flag and max are
		// ignored until closeProgressBarDialog resets the field.
		if (progressBarDialog != null) {
			return progressBarDialog;
		} else {
			progressBarDialog = new ProgressBarDialog(context);
			progressBarDialog.setTitle(title);
			progressBarDialog.setIcon(R.mipmap.ic_launcher);
			// Not cancelable, so the dialog stays up until closeProgressBarDialog dismisses it.
			progressBarDialog.setCancelable(false);
			progressBarDialog.setDisplayProgressNumber(isDisplayProgressNumber);
			progressBarDialog.setDMax(max_number);
			// Any exception from show() is swallowed, but the field still holds the dialog, so
			// later calls return it instead of building a new one.
			try {
				progressBarDialog.show();
			} catch (Exception e) {
			}
			return progressBarDialog;
		}
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            提示框标题
	 * @param msg
	 *            提示消息
	 * @param positiveButton
	 *            确定按钮
	 */
	public static void showAlertMsg(Context context, String title, String msg,
			DialogInterface.OnClickListener positiveButton) {

		// Single-button form: it delegates with the common_confirm string as the positive text and
		// passes null for the negative text and listener.
		showAlertMsg(context, title, msg, context.getString(R.string.common_confirm),
				positiveButton, null, null);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 *            上下文环境
	 * @param title
	 *            提示框标题
	 * @param msg
	 *            提示消息
	 * @param positiveText
	 *            确定按钮的文本
	 * @param positiveButton
	 *            确定按钮
	 * @param canleText
	 *            取消按钮的文本
	 * @param canleButton
	 *            取消按钮
	 */
	public static void showAlertMsg(Context context, String title, String msg, String positiveText,
			DialogInterface.OnClickListener positiveButton, String canleText, DialogInterface.OnClickListener canleButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Back and outside taps do nothing, so the dialog closes only through one of its buttons,
		// which AlertDialog dismisses after calling the listener (a null listener just dismisses).
		builder.setCancelable(false);
		builder.setPositiveButton(positiveText, positiveButton);
		builder.setNegativeButton(canleText, canleButton);

		// For an Activity context nothing is shown once the activity is finishing, and the caller
		// isn't told; other contexts show at once.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing() == false) {
				builder.show();
			}
		} else {
			builder.show();
		}
	}

	/**
	 * 关闭进度条对话框
	 */
	public static void closeProgressBarDialog() {
		// The field is cleared even when dismiss() throws, so the next showProgressBarDialog
		// builds a new dialog.
		if (progressBarDialog != null) {
			try {
				progressBarDialog.dismiss();
			} catch (Exception e) {
			}
			progressBarDialog = null;

		}
	}

	public static Dialog showHintDialog(Context context,boolean isCancelable,String tit,String cont,String left,
			String leftText, String rightText,
			final CustomDialogButtonClickListener customDialogButtonClickListener) {
		// Hint dialog on the custom_dialog layout: an empty title, content or leftText hides its
		// view, so one layout serves one- or two-button prompts. No window gravity is set, so the
		// theme decides where it appears.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		TextView dialog_cancle=(TextView) layout.findViewById(R.id.dialog_cancle);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);

		title.setText(tit);
		if(AbStrUtil.isEmpty(tit)){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
		}
		if (AbStrUtil.isEmpty(cont)){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
		}
		if(AbStrUtil.isEmpty(leftText)){
			dialog_cancle.setVisibility(View.GONE);
		}else{
			dialog_cancle.setVisibility(View.VISIBLE);
		}
		// left works as a flag: only the exact string "yes" left-aligns the content, and an empty
		// flag or any other value keeps the layout's own gravity.
		if(!AbStrUtil.isEmpty(left)){
			if(left.equals("yes")){
				content.setGravity(Gravity.LEFT);
			}
		}
		content.setText(cont);
		// Text is set even on a hidden button; visibility alone decides whether it shows.
		dialog_cancle.setText(leftText);
		choose_oks.setText(rightText);
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.setContentView(layout);
		// setCanceledOnTouchOutside isn't called here, so when isCancelable is true outside taps
		// follow the theme's default.
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	public static Dialog showHintDialog(Context context,boolean isCancelable,String tit,String cont,String left,
										String leftText,
										final CustomDialogButtonClickListener customDialogButtonClickListener) {
		// Single-button variant on the mile layout: leftText labels choose_oks, whose tap calls
		// rightButtonOnClickListener.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_mile, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);
		title.setText(tit);
		if(AbStrUtil.isEmpty(tit)){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
		}

		if(!AbStrUtil.isEmpty(left)){
			if(left.equals("yes")){
				content.setGravity(Gravity.LEFT);
			}
		}
		// 将“大于”与“以上”之间的文字标色
		SpannableStringBuilder builder = new SpannableStringBuilder(cont);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.argb(255,252,121,68));
		// The start index skips the two characters of "大于" and the end is where "以上" begins. For
		// "里程大于5000公里以上", indexOf("大于") is 2, so the start is 4 and the end is 10, which colors
		// "5000公里". The offsets come straight from indexOf, so cont is expected to contain "大于"
		// before "以上".
		builder.setSpan(redSpan, cont.indexOf("大于")+2, cont.indexOf("以上"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(builder);

		choose_oks.setText(leftText);
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	public static Dialog showHintNewDialog(Context context,boolean isCancelable,String tit,String cont,
										String leftText,
										final CustomDialogButtonClickListener customDialogButtonClickListener) {
		// One-button notice on the custom_dialog_tishi layout: content is hidden when cont is
		// empty, the title keeps its inflated visibility, and the button calls
		// rightButtonOnClickListener.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_tishi, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);
		title.setText(tit);
			content.setText(cont);
		if(AbStrUtil.isEmpty(cont)){
			content.setVisibility(View.GONE);
		}

		choose_oks.setText(leftText);
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	
	
	/**
	 * @param context
	 * @param alertDo
	 * @param cancelListener
	 * @return 分享微信好友，微信朋友圈
	 */
	public static Dialog shareWxFriends(Context context, final BackCall alertDo, DialogInterface.OnCancelListener cancelListener) {
		// Bottom sheet with two share targets and a cancel row. The targets pass their view id and
		// the dialog to BackCall.deal.
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_wx_friends, null);
		// This minimum width is larger than the window, so the layout stretches to the widest
		// width the window allows.
		layout.setMinimumWidth(10000);
		layout.findViewById(R.id.wx_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDo.deal(R.id.wx_circle, dlg);
			}
		});
		layout.findViewById(R.id.wx_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDo.deal(R.id.wx_friends, dlg);
			}
		});
		layout.findViewById(R.id.dialog_user_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() rather than cancel(), so cancelListener isn't fired when this row is
				// tapped.
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		w.setWindowAnimations(R.style.PopupAnimationBottom);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// BOTTOM gravity together with the PopupAnimationBottom window animation presents the
		// dialog as a sheet at the bottom edge.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps cancel the sheet and, like the back key, fire cancelListener when one is
		// given.
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 显示二维码的弹出窗口
	 *
	 *
	 * @return
	 */
	public static Dialog showQrcode(Context context, final BackCall alertDo) {
		// Uses noDialogTheme rather than DialogTheme.
		final Dialog dlg = new Dialog(context, R.style.noDialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_qr_code, null);
		layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  dlg.dismiss();
			}
		});
		// deal runs before show() and receives qr_code_iv's id, the image view and the
		// book_code_tv view, so the caller fills the QR image and text before the dialog is drawn.
		alertDo.deal(R.id.qr_code_iv, layout.findViewById(R.id.qr_code_iv),layout.findViewById(R.id.book_code_tv));
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The attributes are applied unchanged, so the window's placement stays as the theme sets
		// it.
		dlg.onWindowAttributesChanged(lp);
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(false);
		// Neither back nor outside taps close it; only the cancle view dismisses it.
		dlg.setCancelable(false);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 选择月份
	 *
	 * @param context
	 * @param options
	 *            创建配置项目
	 * @param onWheelCallBack
	 * @return
	 */
	public static Dialog showMonth(final Context context, final Map<String, Object> options,
                                   final OnWheelCallBack onWheelCallBack) {
		// Reuses the year wheel of the date-picker layout as a single number wheel with the labels
		// "提前" and "个月". n_year is a one-element array so the anonymous listeners can update the
		// choice from inside.
		final int[] n_year = new int[1];
		Calendar c = Calendar.getInstance();
		final int norMaxYear;
		final int norMinYear;
		final WheelView[] wheelView = new WheelView[1];
		int curYear = 1;
		// The "max", "min" and "value" options are read through toString() and parseInt, so
		// non-numeric text throws NumberFormatException. Missing "max" or "min" default to 1, so
		// with no options the wheel holds the single item 1.
		if (options.get("max") != null) {
			norMaxYear = Integer.parseInt(options.get("max").toString());
		} else {
			norMaxYear = 1;
		}
		if (options.get("min") != null) {
			norMinYear = Integer.parseInt(options.get("min").toString());
		} else {
			norMinYear = 1;
		}
		if (options.get("value") != null) {
			curYear = Integer.parseInt(options.get("value").toString());
		}
		n_year[0] = curYear;
		// 滚动监听事件
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// Wheel items are zero-based offsets from norMinYear; with min 1, item 2 gives 3.
				n_year[0] = wheelView[0].getCurrentItem() + norMinYear;
			}
		};
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.wheel_date_picker, null);
		WheelView wheel_month = (WheelView) view.findViewById(R.id.month);
		wheel_month.setVisibility(View.GONE);
		WheelView wheel_day = (WheelView) view.findViewById(R.id.day);
		wheel_day.setVisibility(View.GONE);
		wheelView[0] = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter y_adapter = new NumericWheelAdapter(context, norMinYear, norMaxYear);
		y_adapter.setBeforeLabel("提前");
		y_adapter.setLabel("个月");
		wheelView[0].setViewAdapter(y_adapter);
		// 设置的不循环
		wheelView[0].setCyclic(false);
		wheelView[0].addScrollingListener(scrollListener);
		wheelView[0].setVisibleItems(7);
		// Example: min 1, max 12 and value 3 start the wheel on item 2, which shows 3.
		wheelView[0].setCurrentItem(curYear - norMinYear);
		view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exit and complete both report the stored number, with false and true to tell
				// them apart; month and day are passed as 0 because only one wheel is used.
				onWheelCallBack.onWheelCallBack(n_year[0], 0, 0, false);
				dlg.dismiss();
			}
		});
		view.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWheelCallBack.onWheelCallBack(n_year[0], 0, 0, true);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// BOTTOM with FILL_HORIZONTAL puts the picker at the bottom at full width, and
		// w.setAttributes applies the change to the window.
		lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		dlg.onWindowAttributesChanged(lp);
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setContentView(view);
		dlg.show();
		return dlg;
	}

	/**
	 * 选择日期
	 * 
	 * @param context
	 * @param options
	 *            创建配置项目
	 * @param onWheelCallBack
	 * @return
	 */
	public static Dialog showDate(final Context context, final Map<String, Object> options, final OnWheelCallBack onWheelCallBack) {
		// Year, month and day wheels share one scroll listener, and the chosen date lives in these
		// one-element arrays until exit or complete reports it.
		final int[] n_year = new int[1];
		final int[] n_month = new int[1];
		final int[] n_day = new int[1];
		Calendar c = Calendar.getInstance();
		final int norMaxYear;
		final int norMinYear;
		final WheelView[] wheelView = new WheelView[3];
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		// Only the text before the first "-" is used, so "max" = "2030-06-01" limits the year
		// wheel to 2030 but not the month or day. Without these options the range runs from 1950
		// to the current year.
		if (options.get("max") != null) {
			norMaxYear = Integer.parseInt(options.get("max").toString().split("-")[0]);
		} else {
			norMaxYear = c.get(Calendar.YEAR);
		}
		if (options.get("min") != null) {
			norMinYear = Integer.parseInt(options.get("min").toString().split("-")[0]);
		} else {
			norMinYear = 1950;
		}
		// "value" must be year-month-day joined by "-": "2021-03-15" gives 2021, 3 and 15, while a
		// value with fewer than three parts throws ArrayIndexOutOfBoundsException from split's
		// array.
		if (options.get("value") != null) {
			curYear = Integer.parseInt(options.get("value").toString().split("-")[0]);
		}
		if (options.get("value") != null) {
			curMonth = Integer.parseInt(options.get("value").toString().split("-")[1]);
		}
		if (options.get("value") != null) {
			curDate = Integer.parseInt(options.get("value").toString().split("-")[2]);
		}
		n_year[0] = curYear;
		n_month[0] = curMonth;
		n_day[0] = curDate;
		// 滚动监听事件
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			// When any wheel stops, the year and month are read again and the day adapter is
			// rebuilt for that month's length before the day is read. Moving from March to
			// February in 2023 reloads the day wheel with 1 to 28 before n_day is taken.
			public void onScrollingFinished(WheelView wheel) {
				n_year[0] = wheelView[0].getCurrentItem() + norMinYear;
				n_month[0] = wheelView[1].getCurrentItem() + 1;
				initDay(context, n_year[0], n_month[0], wheelView[2]);
				n_day[0] = wheelView[2].getCurrentItem() + 1;
			}
		};
		final Dialog dlg = new Dialog(context, R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.wheel_date_picker, null);
		wheelView[0] = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter y_adapter = new NumericWheelAdapter(context, norMinYear, norMaxYear);
		y_adapter.setLabel("年");
		wheelView[0].setViewAdapter(y_adapter);
		// 设置的不循环
		wheelView[0].setCyclic(false);
		wheelView[0].addScrollingListener(scrollListener);
		wheelView[1] = (WheelView) view.findViewById(R.id.month);
		// Months 1 to 12 are formatted with "%02d", so March shows as 03.
		NumericWheelAdapter m_adapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		m_adapter.setLabel("月");
		wheelView[1].setViewAdapter(m_adapter);
		// Month and day wrap around, but the year wheel stops at its min and max.
		wheelView[1].setCyclic(true);
		wheelView[1].addScrollingListener(scrollListener);
		wheelView[2] = (WheelView) view.findViewById(R.id.day);
		// The day adapter is built from the starting year and month before setCurrentItem, so
		// curDate - 1 indexes a wheel of the right length.
		initDay(context, curYear, curMonth, wheelView[2]);
		wheelView[2].setCyclic(true);
		wheelView[2].addScrollingListener(scrollListener);
		wheelView[0].setVisibleItems(7);
		wheelView[1].setVisibleItems(7);
		wheelView[2].setVisibleItems(7);
		// Items are zero-based: 2021 with min 1950 is item 71, and month and day subtract 1.
		wheelView[0].setCurrentItem(curYear - norMinYear);
		wheelView[1].setCurrentItem(curMonth - 1);
		wheelView[2].setCurrentItem(curDate - 1);
		view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exit and complete both report the last stored date; the boolean tells the caller
				// which of the two was tapped.
				onWheelCallBack.onWheelCallBack(n_year[0], n_month[0], n_day[0], false);
				dlg.dismiss();
			}
		});
		view.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWheelCallBack.onWheelCallBack(n_year[0], n_month[0], n_day[0], true);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		dlg.onWindowAttributesChanged(lp);
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setContentView(view);
		dlg.show();
		return dlg;
	}

	/**
	 * 初始化day
	 */
	private static void initDay(Context context,int year,int month,WheelView wheel_day) {
		// Replaces the day wheel's adapter with 1 to getDay(year, month), two-digit and labeled
		// "日"; it is called at setup and after every scroll.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		wheel_day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Month lengths: 31 for months 1, 3, 5, 7, 8, 10 and 12. February has 29 days when year % 4 ==
	 * 0 and 28 otherwise, so 2024 gives 29 and 2023 gives 28. Every other value of month,
	 * including ones outside 1 to 12, gives 30.
	 */
	private static int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}



	/**
	 * 单按钮提示弹框
	 * @param context
	 * @param isCancelable
	 * @param tit
	 * @param cont
	 * @param rg
	 * @param customDialogButtonClickListener
	 * @return
     */
	public static Dialog showHintYanMaDialog(Context context,boolean isCancelable,String tit,String cont,
											 String rg,
											 final CustomDialogButtonClickListener customDialogButtonClickListener){
		// One-button notice on the yanma layout. Its only button, dialog_cancle, shows rg and
		// calls leftButtonOnClickListener, not the right one, so callers handle the tap in the
		// left callback.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_yanma, null);
		TextView dialog_cancle=(TextView) layout.findViewById(R.id.dialog_cancle);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView content=(TextView) layout.findViewById(R.id.content);

		title.setText(tit);
		content.setText(cont);
		dialog_cancle.setText(rg);
		if(AbStrUtil.isEmpty(cont)){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);

		}
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps close the dialog only when isCancelable is true, because
		// setCancelable(false) below also turns off outside cancel.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	/**
	 * 选择漆面或者钣金
	 * @param context
	 * @param isCancelable
	 * @param left 类型名称（漆面或钣金）
	 * @param leftText 本次实际修复数量
	 * @param rightText 免费数量
     * @param cancelTitle 左侧按钮上的文字
     * @param okTitle 右侧按钮上的文字
     * @param customDialogQMorBjClickListener 按钮事件，传递本次实际修复的数量和自费数量
     * @return
     */
	public static Dialog showSelectQMorBJ(Context context, boolean isCancelable, String left, String leftText,
										  String rightText,String cancelTitle,String okTitle,
										  final CustomDialogQMorBjClickListener customDialogQMorBjClickListener){
		// Stepper for a repair count: the count starts at leftText and rightText is the free
		// allowance. The paid count is the count minus the free allowance when the count is
		// larger; otherwise it is 0 and the pay row and divider are hidden. OK passes both counts
		// as strings to the callback, which must dismiss.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_select_qmorbj, null);
		TextView tv_qmorbj = (TextView) layout.findViewById(R.id.tv_qmorbj);//左侧说明
		TextView tv_shiji = (TextView) layout.findViewById(R.id.tv_shiji);//实际说明
		TextView tv_num_shiji= (TextView) layout.findViewById(R.id.tv_num_shiji);//实际数量
		View v_pay= layout.findViewById(R.id.v_pay);//分割线
		RelativeLayout rl_pay= (RelativeLayout) layout.findViewById(R.id.rl_pay);
		TextView tv_free=(TextView) layout.findViewById(R.id.tv_free);//免费
		TextView tv_free_num=(TextView) layout.findViewById(R.id.tv_free_num);//免费数量
		TextView tv_pay=(TextView) layout.findViewById(R.id.tv_pay);//自费
		TextView tv_pay_num=(TextView) layout.findViewById(R.id.tv_pay_num);//自费数量
		TextView tv_cancel=(TextView) layout.findViewById(R.id.tv_cancel);//取消
		TextView tv_ok=(TextView) layout.findViewById(R.id.tv_ok);//确定
		tv_cancel.setText(cancelTitle);
		tv_ok.setText(okTitle);
		Button btn_add= (Button) layout.findViewById(R.id.btn_add);
		Button btn_jian= (Button) layout.findViewById(R.id.btn_jian);
		LinearLayout ll_qmorbj= (LinearLayout) layout.findViewById(R.id.ll_qmorbj);
		ImageView iv_qmorbj_top= (ImageView) layout.findViewById(R.id.iv_qmorbj_top);
		tv_qmorbj.setText("请选择"+left+"实际修复数");
		tv_shiji.setText("本次实际修复"+left+"数");
		tv_free.setText("免费"+left+"数");
		tv_pay.setText("自费"+left+"数");

		tv_num_shiji.setText(leftText);
		tv_free_num.setText(rightText);
		// "漆面" selects the shadow4 background and the left_dia_paint image; any other left uses
		// shadow5 and left_dia_banjin.
		if("漆面".equals(left)){
			ll_qmorbj.setBackgroundResource(R.drawable.shadow4);
			iv_qmorbj_top.setBackgroundResource(R.mipmap.left_dia_paint);
		}else{
			ll_qmorbj.setBackgroundResource(R.drawable.shadow5);
			iv_qmorbj_top.setBackgroundResource(R.mipmap.left_dia_banjin);
		}
		// Initial split: leftText "5" with rightText "3" shows the pay row with 2, while leftText
		// "2" hides it and shows 0. Both strings must parse as ints.
		if(Integer.parseInt(tv_num_shiji.getText().toString())>Integer.parseInt(rightText)){
			rl_pay.setVisibility(View.VISIBLE);
			v_pay.setVisibility(View.VISIBLE);
			int payNum = (Integer.parseInt(tv_num_shiji.getText().toString()))-(Integer.parseInt(rightText));
			tv_pay_num.setText(payNum+"");
		}else{
			rl_pay.setVisibility(View.GONE);
			v_pay.setVisibility(View.GONE);
			tv_pay_num.setText("0");
		}

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read back from tv_num_shiji on every tap, so that TextView's text
				// is the only place the count is kept.
				int count=Integer.parseInt(tv_num_shiji.getText().toString());
				count=count+1;
				tv_num_shiji.setText(count+"");
				// Incrementing never hides the pay row; once the count passes the free allowance
				// the row is shown and updated. With free 3, going from 3 to 4 shows 1.
				if(count>Integer.parseInt(rightText)){
					rl_pay.setVisibility(View.VISIBLE);
					v_pay.setVisibility(View.VISIBLE);
					int payNum = (count)-(Integer.parseInt(rightText));
					tv_pay_num.setText(payNum+"");
				}
			}
		});
		btn_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count=Integer.parseInt(tv_num_shiji.getText().toString());
				count=count-1;
				// Decrementing never goes below 0. At or below the free allowance the pay row is
				// hidden and reset to 0; above it the row shows count minus free. With free 3,
				// going from 5 to 4 gives 1, and 4 to 3 hides the row.
				if(count<0){
					count=0;
					tv_num_shiji.setText("0");
				}else{
					tv_num_shiji.setText(count+"");
				}
				if(count<=Integer.parseInt((rightText))){
					rl_pay.setVisibility(View.GONE);
					v_pay.setVisibility(View.GONE);
					tv_pay_num.setText("0");
				}else{
					tv_pay_num.setText((count)-(Integer.parseInt(rightText))+"");
				}
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogQMorBjClickListener.leftButtonOnClickListener(dlg);
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are the current TextView text, so they reflect every add or subtract
				// tap so far.
				customDialogQMorBjClickListener.rightButtonOnClickListener(dlg,tv_num_shiji.getText().toString(),tv_pay_num.getText().toString());
			}
		});


		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}


	/**
	 * 里程提示弹框，内容中的里程数标色显示
	 * @param context
	 * @param isCancelable
	 * @param tit
	 * @param cont
	 * @param left 需要标色的里程文字
	 * @param leftText 按钮上的文字
	 * @param customDialogButtonClickListener
	 * @return
     */
	public static Dialog showHintMileDialog(Context context,boolean isCancelable,String tit,String cont,
										String left,
										String leftText,
										final CustomDialogButtonClickListener customDialogButtonClickListener) {
		// Same mile layout as the seven-argument showHintDialog, but the coloring is delegated.
		// When left is non-empty, cont, left and the image_fail color go to StringFormatUtil and
		// its result is shown; otherwise cont is shown plain.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_mile, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);

		title.setText(tit);
		if(AbStrUtil.isEmpty(left)){
			content.setText(cont);
		}else{
			StringFormatUtil spanStr = new StringFormatUtil(context, cont, left, R.color.image_fail).fillColor();
			content.setText(spanStr.getResult());
		}

		choose_oks.setText(leftText);
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		dlg.setContentView(layout);
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}

	public static Dialog showReuploadDialog(Context context, boolean isCancelable, String tit, String cont, String rg, CustomDialogButtonClickListener customDialogButtonClickListener) {
		// Title and content are set from tit and cont with no hiding of empty ones; choose_oks
		// shows rg and calls rightButtonOnClickListener.
		final Dialog dlg = new Dialog(context,R.style.DialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_reupload, null);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content=(TextView) layout.findViewById(R.id.tv_content);
		ImageView dialog_cancle=(ImageView) layout.findViewById(R.id.iv_cancel);
		TextView choose_oks=(TextView) layout.findViewById(R.id.choose_oks);

		title.setText(tit);
		content.setText(cont);
		choose_oks.setText(rg);
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.leftButtonOnClickListener(dlg);
			}
		});
		choose_oks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialogButtonClickListener.rightButtonOnClickListener(dlg);
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		// isCancelable decides whether back and outside taps close the dialog. The close icon goes
		// to leftButtonOnClickListener.
		dlg.setCancelable(isCancelable);
		dlg.show();
		return dlg;
	}
}
