/*
 * Turns a ListView into a pull-to-refresh list whose header sits hidden above the first row by
 * negative top padding. Touch events drive a state machine from DONE through PULL_To_REFRESH and
 * RELEASE_To_REFRESH to REFRESHING, and updateHeaderState redraws the header after each change. A
 * drag starts only when onScroll has reported the first row at the top, and the header's top
 * padding follows a third of the drag distance. Releasing past the threshold runs the listener
 * given to setOnRefreshListener; the header then stays open until onRefreshComplete returns the
 * state to DONE.
 */
package app.pub;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.R;

//下拉刷新列表
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 *	 实际的padding的距离与界面上偏移距离的比例
	 * */
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headerView;

	private TextView tipsView;

	private ImageView arrowView;

	private RotateAnimation rotateUpAnimation;

	private RotateAnimation rotateDownAnimation;

	private int headerWidth;	
	/**
	 * Measured once in init; the header is fully hidden at top padding -headerHeight and fully
	 * shown at 0.
	 */
	private int headerHeight;

	/**
	 * Index of the first visible row, updated by onScroll; a drag is only started while it is 0.
	 */
	private int firstVisibleItem;
	private int state;
	/**
	 * True once a start Y has been recorded for the current gesture; cleared on up or cancel.
	 */
	private boolean dragging;
	//是否回弹的标志
	private boolean arrowNeedsFlip;
	/**
	 * Stays false until setOnRefreshListener is called, so until then touches go straight to the
	 * ListView.
	 */
	private boolean refreshEnabled;
	//开始下拉时记录的Y值
	private int startY;
	//下拉刷新监听器
	private Callback refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	//初始化这个headerView
	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(R.layout.head, null);
		arrowView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowView.setMinimumWidth(70);
		arrowView.setMinimumHeight(50);
		tipsView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

		//determine the headerWidth ,headerHeight
		ViewGroup.LayoutParams iParams = headerView.getLayoutParams();
		if (iParams == null) {//注意这里没有用addHeader加入的view都是没有布局参数的
			iParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		//child height spec
		int childHeightSpec;
		// With no fixed height the header is measured UNSPECIFIED, so headerHeight is its natural
		// content height.
		if (iParams.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(iParams.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		//child width spec
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, iParams.width);
		headerView.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		//上移至看不见
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		Log.v("size", "width:" + headerWidth + " height:" + headerHeight);
		// Added as a non-selectable header so list clicks and selection skip it.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		//向变为向上的箭头
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		//停留在向上后的状态
		rotateUpAnimation.setFillAfter(true);
		//向变为向下的箭头
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		//停留在变为向下箭头的状态
		rotateDownAnimation.setFillAfter(true);
		// DONE matches the hidden padding set above.
		state = DONE;
		refreshEnabled = false;
	}

	//根据当前状态更新头部
	private void updateHeaderState() {
		// Only four states have cases; any other value leaves the header as it is.
		switch (state) {
			//松开即可刷新
			case RELEASE_To_REFRESH:
				arrowView.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				tipsView.setText("松开刷新");
				Log.v("listview", "当前状态，松开刷新");
				break;
			//下拉中
			case PULL_To_REFRESH:
				tipsView.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.VISIBLE);
				//是由RELEASE_To_REFRESH状态转变来的
				if (arrowNeedsFlip) {
					arrowNeedsFlip = false;
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateDownAnimation);
				}
				tipsView.setText("下拉刷新");
				Log.v("listview", "当前状态，下拉刷新");
				break;
			//正在刷新
			case REFRESHING:
				// Zero top padding shows the whole header for as long as the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
				tipsView.setText("正在刷新...");
				Log.v("listview", "当前状态,正在刷新...");
				break;
			//初始状态
			case DONE:
				//隐藏头部
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				arrowView.clearAnimation();
				arrowView.setImageResource(R.drawable.arr1);
				tipsView.setText("下拉刷新");
				Log.v("listview", "当前状态，done");
				break;
		}
	}

	//外部调用设置刷新状态
	public final void onRefreshComplete() {
		state = DONE;
		updateHeaderState();
	}

	/**
	 * 为mylistview填充已经解析的数据adapter
	 * */
	public final void setHeaderAdapter(BaseAdapter adapter){
		// Passes the adapter to ListView unchanged; the header added in init stays in front of its
		// rows.
		super.setAdapter(adapter);

	}

	public final void setOnRefreshListener(Callback refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//定义三种状态的改变
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled) {
			switch (event.getAction()) {
				//手指按下
				case MotionEvent.ACTION_DOWN:
					// Only a touch that lands while the first row is at the top begins a pull.
					if (firstVisibleItem == 0 && !dragging) {
						dragging = true;
						startY = (int) event.getY();
						Log.v("listview", "在down时候记录当前位置‘");
					}
					break;
				//手指抬起
				case MotionEvent.ACTION_UP:
					//不在刷新或加载时
					if (state != REFRESHING && state != LOADING) {
						//如果当前刷新的状态是下来刷新，则转变为DONE
						if (state == PULL_To_REFRESH) {
							state = DONE;
							updateHeaderState();
							Log.v("listview", "由下拉刷新状态，到done状态");
						}
						//如果当前刷新的状态是松开刷新，则转变为正在刷新
						if (state == RELEASE_To_REFRESH) {
							state = REFRESHING;
							updateHeaderState();
							if (refreshListener != null) {
								// The header stays open after this call; only onRefreshComplete
								// hides it again.
								refreshListener.run();
							}
							Log.v("listview", "由松开刷新状态，到done状态");
						}
					}

					// Reset on every release, whatever the state, so the next gesture records a
					// fresh start Y.
					dragging = false;
					arrowNeedsFlip = false;
					break;

				// A parent took the gesture: the pull is dropped without a refresh.
				case MotionEvent.ACTION_CANCEL:
					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						state = DONE;
						updateHeaderState();
					}
					dragging = false;
					arrowNeedsFlip = false;
					break;

				case MotionEvent.ACTION_MOVE:
					//实时的Y值即y
					int curY = (int) event.getY();
					//按下时未记录起点则在此记录
					if (!dragging && firstVisibleItem == 0) {
						Log.v("listview", "在move时候记录下位置");
						dragging = true;
						startY = curY;
					}
					//不在刷新或加载，且已记录起点时
					if (state != REFRESHING && dragging && state != LOADING) {
						//当目前的刷新状态是松开刷新时
						if (state == RELEASE_To_REFRESH) {
							//保持首行可见
							setSelection(0);
							//当前移动距离除RATIO小于padding值，
							// 即是小于HeaderView的显示高度时，刷新状态改变为下拉刷新
							if (((curY - startY) / RATIO < headerHeight) && (curY - startY) > 0) {
								state = PULL_To_REFRESH;
								updateHeaderState();
								Log.v("listview", "由松开刷新状态转变到下拉刷新状态");
							} else if (curY - startY <= 0) {
								state = DONE;
								updateHeaderState();
								Log.v("listview", "由松开刷新状态转变到done状态");
							}
						}

						//当目前的刷新状态是下拉刷新时
						if (state == PULL_To_REFRESH) {
							//保持首行可见
							setSelection(0);
							// Example: with headerHeight 60, a drag of 180 px gives 180 / 3 = 60
							// and reaches the threshold, while 179 px gives 59 and stays in
							// PULL_To_REFRESH.
							if (((curY - startY) / RATIO) >= headerHeight) {
								state = RELEASE_To_REFRESH;
								//回到下拉状态时箭头需要回转
								arrowNeedsFlip = true;
								updateHeaderState();
								Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
							} else if (curY - startY <= 0) {
								state = DONE;
								updateHeaderState();
								Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
							}
						}

						// These checks run in sequence on the same move event, so a state entered
						// above can be acted on again below; a DONE list already dragged 200 px
						// becomes PULL_To_REFRESH here and reaches RELEASE_To_REFRESH only on the
						// next move.
						if (state == DONE) {
							if (curY - startY > 0) {
								state = PULL_To_REFRESH;
								updateHeaderState();
							}
						}

						if (state == PULL_To_REFRESH) {
							// Integer division truncates; with headerHeight 60, a 90 px drag gives
							// 30 - 60 = -30, leaving half the header hidden.
							int offsetY = (curY - startY) / RATIO - headerHeight;
							//动态调整header的显示
							headerView.setPadding(0, offsetY, 0, 0);
						}

						if (state == RELEASE_To_REFRESH) {
							// Past the threshold the padding rises above 0, stretching the header
							// further as the finger moves.
							headerView.setPadding(0,
									(curY - startY) / RATIO - headerHeight, 0, 0);
						}
					}
					break;
			}
		}
		// The event always reaches ListView as well, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}
}
