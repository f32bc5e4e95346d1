package com.brinofen.langyi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.rtmx.R;

/**
 * Base for the launcher's tabs, the fragment twin of CASActivity: its view is inflated from
 * getLayoutId(), and core-service callbacks, which may arrive off the main thread, are posted to a
 * main-thread handler. A "000000" reply reaches onUpdateUI; any other code, or an error, shows its
 * text as CASActivity does.
 */
public abstract class BaseFragment extends Fragment implements UICallback {

	private static final String NETWORK_ERROR = "网络错误，请稍后重试!";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private CCPProgressDialog mProgressDialog;

	private BroadcastReceiver mReceiver;

	protected abstract int getLayoutId();

	protected abstract void onUpdateUI(Document document) throws Exception;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	public Handler getHandler() {
		return mHandler;
	}

	protected String getLogUtilsTag(Class<?> clazz) {
		return "CASTelephone." + clazz.getSimpleName();
	}

	/**
	 * One receiver serves the fragment: a later call replaces the actions of an earlier one. Every
	 * intent goes to handleReceiver; the receiver is dropped in onDestroy.
	 */
	protected final void registerReceiver(String[] actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		releaseReceiver();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleReceiver(context, intent);
			}
		};
		getActivity().registerReceiver(mReceiver, filter);
	}

	protected void handleReceiver(Context context, Intent intent) {
	}

	private void releaseReceiver() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseReceiver();
	}

	/**
	 * Called after every reply has been handled.
	 */
	protected void releaseUIUpdated(Document document) {
		if (document != null) {
			document.released();
		}
	}

	@Override
	public void onProcess(final Document document) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (document == null) {
					return;
				}
				try {
					String code = document.getRespCode();
					if (code.equals("000000")) {
						onUpdateUI(document);
						return;
					}
					// A mapped message for a numeric code wins; otherwise the description, or the
					// network text, with the code.
					String text = null;
					try {
						text = ErrorMessage.getErrorMessage(Integer.parseInt(code));
					} catch (NumberFormatException e) {
					}
					if (TextUtils.isEmpty(text)) {
						String desc = document.getRespDesc();
						text = (TextUtils.isEmpty(desc) ? NETWORK_ERROR : desc) + "[" + code + "]";
					}
					ToastUtil.showMessage(text);
				} catch (Exception e) {
					LogUtil.e(getLogUtilsTag(getClass()), "onUpdateUI " + e);
					ToastUtil.showMessage(NETWORK_ERROR);
				} finally {
					releaseUIUpdated(document);
				}
			}
		});
	}

	@Override
	public void onError(String requestKey, final Exception e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String text = null;
				if (e instanceof HandlerException) {
					text = "网络异常，请检查你的网络或稍后重试";
				} else if (e instanceof ContactsException) {
					text = NETWORK_ERROR;
				} else if (e instanceof ServerException) {
					text = e.getMessage();
					try {
						String mapped = ErrorMessage.getErrorMessage(Integer.parseInt(((ServerException) e).getServerCode()));
						if (!TextUtils.isEmpty(mapped)) {
							text = mapped;
						}
					} catch (NumberFormatException ex) {
					}
				}
				if (!TextUtils.isEmpty(text)) {
					ToastUtil.showMessage(text);
				}
			}
		});
	}

	@Override
	public void showConnectionProgress(final int style, String hintMsg) {
		// As in CASActivity the hint, a task name, is not shown.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					mProgressDialog = CCPProgressDialog.showCCPProgressDialog(getActivity(),
							getString(R.string.progress_text_2), true, style, null);
				}
			}
		});
	}

	@Override
	public void closeConnectionProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * A step of -1 changes only the message.
	 */
	@Override
	public void notifyProgress(final String hintMsg, final int step) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					return;
				}
				if (hintMsg != null) {
					mProgressDialog.setMessage(hintMsg);
				}
				if (step != -1) {
					mProgressDialog.setProgress(step);
				}
			}
		});
	}
}
