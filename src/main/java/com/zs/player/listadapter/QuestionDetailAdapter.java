/*
 * Drives a list whose position 0 shows a question with an answer box and whose later positions
 * each show one reply with a like button. Each row is bound from a HashMap in dataList: the header
 * is inflated fresh on every call, while reply rows reuse views through ViewHolder. The follow,
 * send and like clicks first check that the app user has both a username and an id, showing the
 * login dialog if not, then submit a request map through iQuaberex.SubmitQuestion. On a non-null
 * result, follow and like write the returned map back into dataList and redraw, and send asks
 * QuestionDetailActivity to refresh. The typed answer is kept in answertext so that rebuilding the
 * header restores it.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.QuestionDetailActivity;
import com.zs.player.R;
import com.zs.player.fragment.QuestionsFragment;
import com.zs.player.imageload.MyImageLoader;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter {

	/**
	 * Must be a BaseActivity for toasts and login dialogs, and a QuestionDetailActivity for the
	 * send callback, or the casts below throw ClassCastException.
	 */
	private Activity activity;
	/**
	 * Index 0 holds the question map and later indices hold reply maps. Callbacks replace entries
	 * in place, and setDataChange swaps the whole reference.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater mInflater;
	private int apiId;
	/**
	 * Live Editable of the answer box, saved on every text change and restored when the header is
	 * rebuilt. It is set to null after a successful send.
	 */
	private Editable answertext;

	public QuestionDetailAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> data, int apiId) {
		this.activity = activity;
		this.dataList = data;
		this.mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apiId = apiId;

		// Every avatar shows user_head_m while loading, for an empty URI and on failure, and is
		// cached in memory and on disc with a corner radius of 1.
		options = new DisplayImageOptions.Builder().imageScaleType(
				ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(1))
				.build();
		// Avatar loads in getView go through MyApplication.getInstance().imageLoader, not through
		// this instance.
		imageLoader = new MyImageLoader(activity);

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the reply-row child views in the row's tag so a recycled convertView skips
	 * findViewById.
	 */
	static class ViewHolder {
		Button btn_zan;
		TextView nameText;
		TextView content;
		TextView attentioncountText;
		ImageView intimate;
		ImageView imageView;

	}

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by all instances of this adapter. It is
		 * separate from the list kept by QuestionListAdapter.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public MyImageLoader imageLoader;
	/**
	 * One limit drives both the LengthFilter and the remaining-character label.
	 */
	private int maxLength = 500;
	/**
	 * Latest text reported by onTextChanged, which afterTextChanged reads.
	 */
	private CharSequence temp;
	private int selectionStart;// 光标开始位置
	private int selectionEnd;// 光标结束位置

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Shallow copy taken on each bind, so listeners keep this binding's map until getView runs
		// again after a data change.
		final HashMap<String, Object> itemMap = new HashMap<String, Object>(
				dataList.get(position));

		// Position 0 is the question header; every other position is a reply row.
		switch (position) {
		case 0:
			// convertView is ignored here, so each header gets a new view with exactly one
			// TextWatcher and no reply-layout leftovers.
			final View detailView = mInflater.inflate(
					R.layout.view_question_detail_item1, null);
			vi = detailView;

			final TextView titleText = (TextView) vi
					.findViewById(R.id.titleText);
			final EditText contextText = (EditText) vi
					.findViewById(R.id.contextText);
			final Button btn_attention = (Button) vi
					.findViewById(R.id.btn_attention);
			final Button btn_send = (Button) vi.findViewById(R.id.btn_send);
			final TextView nameText = (TextView) vi.findViewById(R.id.nameText);
			final ImageView imageView = (ImageView) vi
					.findViewById(R.id.imagehead);
			final ImageView intimate = (ImageView) vi
					.findViewById(R.id.intimate);
			final TextView content = (TextView) vi.findViewById(R.id.content);
			final TextView attentioncountText = (TextView) vi
					.findViewById(R.id.attentioncountText);

			final TextView hasnumTV = (TextView) vi.findViewById(R.id.hasnumTV);

			// The label starts at the full limit. The watcher, added before the restore at the
			// answertext check, recounts when restored text is set.
			hasnumTV.setText(maxLength + "");
			contextText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			contextText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// For example, 480 characters typed leaves 500 - 480 = 20 shown.
					int number = maxLength - s.length();
					hasnumTV.setText("" + number);
					selectionStart = contextText.getSelectionStart();
					selectionEnd = contextText.getSelectionEnd();
					// Trims one character at the cursor when the length went over maxLength. The
					// LengthFilter normally stops that from happening first. temp is set in
					// onTextChanged, which runs before afterTextChanged.
					if (temp.length() > maxLength) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						contextText.setText(s);
						contextText.setSelection(tempSelection);

					}
					// Keeps the Editable itself rather than a String, so later edits are reflected
					// in answertext too.
					answertext = s;
				}
			});

			if (answertext != null) {
				contextText.setText(answertext);
				contextText.setSelection(answertext.length());// 设置光标在最后
			}

			// A null avatar shows the default head. An empty avatar leaves the fresh view's image
			// as inflated.
			Object avatar = itemMap.get("avatar");
			if (avatar != null) {
				String img = avatar.toString();
				if (img.length() != 0) {
					String imgurl = quaberex.ZSHEADIMGURL + img;
					if (!imgurl.equals(""))
						MyApplication
								.getInstance()
								.imageLoader
								.displayImage(imgurl, imageView, options,
										animateFirstListener);
				}
			} else {
				imageView
						.setImageDrawable(activity.getResources().getDrawable(
								R.drawable.user_head_m));
			}

			// Hidden by default; shown only when power equals the String "3", so a non-String
			// value such as an Integer never matches.
			intimate.setVisibility(View.GONE);
			if (itemMap.get("power") != null) {
				if (itemMap.get("power").equals("3"))
					intimate.setVisibility(View.VISIBLE);
			}

			if (itemMap.get("title") != null) {
				titleText.setText(itemMap.get("title").toString());
			}

			if (itemMap.get("content") != null) {
				content.setText(itemMap.get("content").toString());
			}

			if (itemMap.get("username") != null) {
				nameText.setText(itemMap.get("username").toString());
			}

			if (itemMap.get("attentioncount") != null) {
				attentioncountText.setText(itemMap.get("attentioncount")
						.toString());
			}

			// The follow button is wired only when isattention is present. The value captured here
			// decides the status sent, even if the user taps twice before a redraw.
			if (itemMap.get("isattention") != null) {
				final String isattention = itemMap.get("isattention")
						.toString();
				if (isattention.equals("0")) {
					btn_attention.setBackgroundDrawable(btn_attention
							.getResources()
							.getDrawable(R.drawable.btn_attention_click));
				} else {
					btn_attention.setBackgroundDrawable(btn_attention
							.getResources().getDrawable(
									R.drawable.btn_attentioned_click));
				}

				btn_attention.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getInstance().iQuaberex.iUser.username != null
								&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
							attentionQuestion(itemMap.get("id").toString(),
									isattention);
						} else {
							((BaseActivity) activity).showLoginDialog(detailView);
						}
					}
				});

			}
			btn_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyApplication.getInstance().iQuaberex.iUser.username != null
							&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
						// The text is trimmed, so input of only whitespace is rejected with a
						// toast instead of being sent.
						String reply = contextText.getText().toString()
								.trim();
						if (reply != null && reply.length() != 0) {
							sendText(itemMap, reply, contextText);
						} else {
							((BaseActivity) activity).showToast(activity,
									"不能提交空回复");
						}
					} else {
						((BaseActivity) activity).showLoginDialog(detailView);
					}
				}
			});
			break;
		default:
			ViewHolder holder;
			// No view to reuse, so a reply view is inflated and its holder is stored as the tag.
			if (vi == null) {
				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.view_question_detail_item2,
						null);

				holder.btn_zan = (Button) vi.findViewById(R.id.btn_zan);
				holder.nameText = (TextView) vi.findViewById(R.id.nameText);
				holder.imageView = (ImageView) vi.findViewById(R.id.imagehead);
				holder.intimate = (ImageView) vi.findViewById(R.id.intimate);
				holder.content = (TextView) vi.findViewById(R.id.content);
				holder.attentioncountText = (TextView) vi
						.findViewById(R.id.attentioncountText);

				vi.setTag(holder);

			} else {
				holder = (ViewHolder) vi.getTag();
				// A recycled view without a tag, such as the untagged header view, cannot be bound
				// as a reply, so a new reply view is inflated.
				if (holder == null) {
					holder = new ViewHolder();
					vi = mInflater.inflate(
							R.layout.view_question_detail_item2, null);

					holder.btn_zan = (Button) vi.findViewById(R.id.btn_zan);
					holder.nameText = (TextView) vi.findViewById(R.id.nameText);
					holder.imageView = (ImageView) vi
							.findViewById(R.id.imagehead);
					holder.intimate = (ImageView) vi.findViewById(R.id.intimate);
					holder.content = (TextView) vi.findViewById(R.id.content);
					holder.attentioncountText = (TextView) vi
							.findViewById(R.id.attentioncountText);

					vi.setTag(holder);
				}
			}

			holder.intimate.setVisibility(View.GONE);
			if (itemMap.get("power") != null) {
				if (itemMap.get("power").equals("3"))
					holder.intimate.setVisibility(View.VISIBLE);
			}

			if (itemMap.get("replycontent") != null) {
				holder.content.setText(itemMap.get("replycontent").toString());
			}

			if (itemMap.get("upcount") != null) {
				holder.attentioncountText.setText(itemMap.get("upcount")
						.toString());
			}

			if (itemMap.get("username") != null) {
				holder.nameText.setText(itemMap.get("username").toString());
			}

			// A missing isup counts as not liked, which selects the like selector drawable.
			String isup = "0";
			if (itemMap.get("isup") != null) {
				isup = itemMap.get("isup").toString();
			}

			if (isup.equals("0")) {
				holder.btn_zan.setBackgroundDrawable(holder.btn_zan
						.getResources().getDrawable(
								R.drawable.bottombtnzan_selector));
			} else {
				holder.btn_zan.setBackgroundDrawable(holder.btn_zan
						.getResources().getDrawable(R.drawable.btn_zaned_click));
			}

			avatar = itemMap.get("avatar");
			if (avatar != null) {
				String img = avatar.toString();
				if (img.length() != 0) {
					String imgurl = quaberex.ZSHEADIMGURL + img;
					if (!imgurl.equals("")) {
						MyApplication
								.getInstance()
								.imageLoader
								.displayImage(imgurl, holder.imageView,
										options, animateFirstListener);
					}
				} else {
					MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
				}
			} else {
				holder.imageView.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.user_head_m));
			}

			// Called on every bind, replacing any listener left on a recycled button.
			sendHolder(position, holder, itemMap);
			break;
		}

		return vi;
	}

	/**
	 * Sends status "1" when isattention is "0" and "2" otherwise, then replaces the header entry
	 * with the map the server returns.
	 */
	protected void attentionQuestion(String questionid, String isattention) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("questionid", questionid);

		if (isattention.equals("0")) {
			map.put("status", "1");
		} else {
			map.put("status", "2");
		}
		MyApplication.getInstance().iQuaberex.SubmitQuestion(ApiId.PAYATTENTION_TQUESTION, map, 0,
		new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				if (aId != null) {
					// The result is cast unchecked; anything but a HashMap fails when it is
					// stored.
					QuestionDetailActivity.tmp_map = (HashMap<String, Object>) aId;
					// Static flag that QuestionsFragment can read to see that a follow state
					// changed.
					QuestionsFragment.attention_changed = true;
					// Passing the same list to setDataChange just triggers notifyDataSetChanged,
					// which rebinds the header from the new map.
					dataList.set(0, QuestionDetailActivity.tmp_map);
					setDataChange(dataList);
					((BaseActivity) activity).showErrToast(activity, 200, "1");
				}
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				((BaseActivity) activity).showErrToast(activity, aResponseErr,
						aEventDescription);
				return false;
			}

		});
	}

	/**
	 * Posts the reply for the question in itemMap. On success the activity refreshes, the saved
	 * answer is dropped so a rebuilt header starts empty, and the keyboard is hidden using
	 * contextText's window token.
	 */
	protected void sendText(HashMap<String, Object> itemMap,
			String send, final View contextText) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// itemMap must hold a non-null "id", or toString throws before any request is made.
		map.put("questionid", itemMap.get("id").toString());
		map.put("replycontent", send);
		map.put("devicetype", "101");

		MyApplication.getInstance().iQuaberex.SubmitQuestion(ApiId.ANSWERTQUESTION, map, 0,
		new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				if (aId != null) {
					QuestionDetailActivity.tmp_map = (HashMap<String, Object>) aId;
					((QuestionDetailActivity) activity).onRefresh();
					((BaseActivity) activity).showErrToast(activity, 200, "1");
					answertext = null;
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(contextText.getWindowToken(),0); 
				}
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				((BaseActivity) activity).showErrToast(activity, aResponseErr,
						aEventDescription);
				return false;
			}

		});
		
	}

	/**
	 * Attaches the like toggle for a reply row. position is the list position whose entry is
	 * replaced by the map the server returns. A missing "isup" counts as not liked, as in binding.
	 */
	protected void sendHolder(final int position, final ViewHolder holder,
			final HashMap<String, Object> itemMap) {
		holder.btn_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MyApplication.getInstance().iQuaberex.iUser.username != null
						&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("replyid", itemMap.get("id").toString());

					if (itemMap.get("isup") == null || itemMap.get("isup").toString().equals("0")) {
						map.put("status", "1");
					} else {
						map.put("status", "2");
					}

					MyApplication.getInstance().iQuaberex.SubmitQuestion(ApiId.PRAISEQUESTION, map, 0,
					new HTTPObserver() {
						
						@Override
						public <T> boolean HttpResult(T aId, int apiId) {
							if (aId != null) {
								// position is the one captured at bind time. For example, liking
								// row 3 replaces dataList entry 3 with the returned map.
								dataList.set(position, (HashMap<String, Object>) aId);
								setDataChange(dataList);
								((BaseActivity) activity)
										.showErrToast(activity, 200, "1");
							}
							return false;
						}
						
						@Override
						public boolean HttpEvent(int aResponseErr,
								String aEventDescription) {
							((BaseActivity) activity).showErrToast(activity,
									aResponseErr, aEventDescription);
							return false;
						}

					});

				} else {
					((BaseActivity) activity).showLoginDialog(holder.btn_zan);
				}
			}
		});
	}

	/**
	 * Replaces the backing list reference and asks the list view to rebind every visible row.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> data) {
		dataList = data;
		notifyDataSetChanged();
	}
}
