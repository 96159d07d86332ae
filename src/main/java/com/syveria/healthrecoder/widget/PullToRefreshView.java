/*
 * Wraps a scrollable child between a header added at construction and a footer added after
 * inflation, and turns drags past either end into refresh callbacks. The header's top margin is
 * the one offset for both ends: it rests at minus the header height, rises toward zero as the user
 * pulls down, and falls below minus header plus footer height as the user pulls up past the end.
 * onInterceptTouchEvent asks canScroll whether the content sits at an edge, which also records
 * pullDirection. onTouchEvent then moves the margin with the finger and, on release, either calls
 * a refresh listener or snaps back.
 */
package com.syveria.healthrecoder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.syveria.healthrecoder.R;

public class PullToRefreshView extends LinearLayout{
	private final static String TAG = "PullToRefreshView";
	/**
	 * PULL_UP is 0, the int default, so pullDirection reads as a pull up until canScroll first
	 * sets it.
	 */
	private final static int PULL_DOWN = 1;
	private final static int PULL_UP = 0;
	
	/**
	 * Header and footer states reuse the numbers 2, 3 and 4, and both fields start at 0, which
	 * matches none of them.
	 */
	private final static int HEAD_STATE_PULL = 2;
	private final static int HEAD_STATE_RELEASE = 3;
	private final static int HEAD_STATE_REFRESHING = 4;
	
	private final static int FOOT_STATE_PULL = 2;
	private final static int FOOT_STATE_RELEASE = 3;
	//正在加载
	private final static int FOOT_STATE_REFRESHING = 4;
	
	/**
	 * Raw screen Y of the last handled touch point; set on ACTION_DOWN in onInterceptTouchEvent
	 * and advanced after each ACTION_MOVE in onTouchEvent, so each move applies only its own step.
	 */
	private int lastY;
	
	private AdapterView<?>  adapterView;
	private ScrollView 		scrollView;
	
	/** 头部和尾部显示 **/
	private boolean			showHeader = false;
	/**
	 * While these are false, updateHeaderState and updateFooterState leave the margin alone, so a
	 * drag moves nothing and release just restores the resting margin.
	 */
	private boolean			showFooter = false;

	/**
	 * Natural heights measured before layout; headerHeight also gives the hidden resting margin.
	 */
	private	int				headerHeight;
	private	int				footerHeight;
	
	private int 			headerState;
	private int 			footerState;
	
	private int 			pullDirection;
	
	// Whether to prevent reply to the screen.
	private boolean         touchLocked;

	private View 			headerView;
	private View 			footerView;
	
	//头部和尾部箭头内容
	private ImageView		headerArrow;
	private ImageView		footerArrow;
	
	//头部和尾部加载内容
	private ProgressBar		headerProgress;
	private ProgressBar		footerProgress;
	
	private RotateAnimation arrowFlipUpAnim;
	private RotateAnimation arrowFlipDownAnim;

	private LayoutInflater 				inflater;
	private OnHeaderRefreshListener 		headerRefreshListener;
	private OnFooterRefreshListener 	footerRefreshListener;
	
	public PullToRefreshView(Context context) {
	    super(context);
	    init();
	}
	
	public PullToRefreshView(Context context,AttributeSet set) {
	    super(context,set);
	    init();
	}
	
	private void init(){
		//箭头旋转动画
		arrowFlipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowFlipUpAnim.setInterpolator(new LinearInterpolator());
		arrowFlipUpAnim.setDuration(250);
		arrowFlipUpAnim.setFillAfter(true);
		
		arrowFlipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		arrowFlipDownAnim.setInterpolator(new LinearInterpolator());
		arrowFlipDownAnim.setDuration(250);
		arrowFlipDownAnim.setFillAfter(true);
		
		inflater 		= LayoutInflater.from(getContext());
		
		// The header is added before any XML children, so it becomes child 0; the footer is
		// appended later in onFinishInflate.
		addHeader();
		//findScrollableChild中将scrollview or listview add
	}
	
	/**
	 * 测量
	 * view 测量/计算
	 * @param view
	 */
	private void measureView(View view){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		if(lp == null){
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int lpWidth = lp.width;
		// A zero parent spec is treated as unspecified, so a fixed lp.width gives an exact width
		// and MATCH_PARENT or WRAP_CONTENT an unconstrained one.
		int childWidth = ViewGroup.getChildMeasureSpec(0, 0, lpWidth);
		int lpHeight = lp.height;
		int childHeight = 0;
		// A positive height is used exactly; otherwise the view is measured unconstrained and
		// reports its content height.
		if(lpHeight > 0){
			childHeight = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else{
			childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		
		view.measure(childWidth, childHeight);
	}

	/**
	 * Decides whether this layout takes over a drag, with deltaY > 0 meaning the finger moves
	 * down. It sets pullDirection as a side effect. It always refuses while either end is
	 * refreshing.
	 */
	private boolean canScroll(int deltaY) {
		if (headerState == HEAD_STATE_REFRESHING || footerState == FOOT_STATE_REFRESHING)
			return false;

		if (adapterView != null) {
			if (deltaY > 0) {
				View child = adapterView.getChildAt(0);
				if (child == null) {
					return false;
				}
				// At the very top: the first item is shown and its top is flush with the list's
				// top edge.
				if (adapterView.getFirstVisiblePosition() == 0
						&& child.getTop() == 0) {
					pullDirection = PULL_DOWN;
					return true;
				}

				// Also accepts when the first item's top is within 8 px of the list's top padding;
				// e.g. padding 10 and top 16 gives 6 and accepts.
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				if (adapterView.getFirstVisiblePosition() == 0
						&& Math.abs(top - padding) <= 8) {
					pullDirection = PULL_DOWN;
					return true;
				}
			} else if (deltaY < 0) {
				// The last attached child is the lowest visible row; an empty list has none and
				// refuses.
				View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}

				// At the bottom when that row ends within this layout's height and it holds the
				// adapter's last item.
				if (lastChild.getBottom() <= getHeight()
						&& adapterView.getLastVisiblePosition() == adapterView
								.getCount() - 1) {
					pullDirection = PULL_UP;
					return true;
				}
			}
		}

		// Reached when there is no list or the list check did not accept, so a layout holding both
		// is tested against each in turn.
		if (scrollView != null) {
			View child = scrollView.getChildAt(0);
			if (deltaY > 0 && scrollView.getScrollY() == 0) {
				pullDirection = PULL_DOWN;
				return true;
			} else if (deltaY < 0) {
				// Bottom test, e.g. content 1500, height 800 and scrollY 700 gives 1500 <= 1500
				// and accepts.
				if (child.getMeasuredHeight() <= getHeight()+ scrollView.getScrollY()) {
					pullDirection = PULL_UP;
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * add headerview
	 */
	private void addHeader(){
		// Inflated with this as root but not attached, so the view gets layout params that
		// measureView can read.
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to its height lifts the header fully above the top edge; this is
		// the resting value restored after each gesture.
		params.topMargin = -(headerHeight);
		addView(headerView, params);
	}
	
	/**
	 * updata headerview state 
	 * @param deltaY
	 */
	private void updateHeaderState(int deltaY){
		if(showHeader){
			int topMargin = applyHeaderOffset(deltaY);
			// With a 60 px header, margins from -59 to -1 mean partly shown (PULL) and 0 or more
			// means fully shown (RELEASE); the RELEASE branch runs once per crossing, while the
			// PULL branch restarts the arrow animation on each move.
			if(topMargin >= 0 && headerState != HEAD_STATE_RELEASE){
				headerArrow.clearAnimation();
				headerArrow.startAnimation(arrowFlipUpAnim);
				headerState = HEAD_STATE_RELEASE;
			} else if(topMargin < 0 && topMargin > -headerHeight){
				headerArrow.clearAnimation();
				headerArrow.startAnimation(arrowFlipUpAnim);
				headerState = HEAD_STATE_PULL;
			}
		}
	}
	
	/**
	 * add footerview
	 */
	private void addFooter(){
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
	
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
		// Appended last, after the content, with no margin; pulling up brings it into view by
		// driving the header margin below -headerHeight.
		addView(footerView, params);
	}
	
	private void updateFooterState(int deltaY){
		if(showFooter){
			// The footer has no margin of its own, so the pull up is read from the header margin.
			// With a 60 px header and a 50 px footer, a margin of -110 or less counts as RELEASE.
			int topMargin = applyHeaderOffset(deltaY);
			if(Math.abs(topMargin) >= (headerHeight + footerHeight) && footerState != FOOT_STATE_RELEASE){
				footerArrow.clearAnimation();
				footerArrow.startAnimation(arrowFlipUpAnim);
				footerState = FOOT_STATE_RELEASE;
				
			} else if(Math.abs(topMargin)<(headerHeight + footerHeight)){
				footerArrow.clearAnimation();
				footerArrow.startAnimation(arrowFlipUpAnim);
				footerState = FOOT_STATE_PULL;
			}
		}
	}
	
	private int applyHeaderOffset(int deltaY){
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		// The margin follows 30% of the finger's movement; e.g. -60 and a 50 px move down gives
		// -45. The int cast truncates toward zero, so -57.9 becomes -57.
		float value = lp.topMargin + deltaY * 0.3f;
		
		// Inside a pull up, once the margin is back at its resting -headerHeight or above, further
		// downward moves are ignored so the header is not exposed.
		if(deltaY>0 && pullDirection == PULL_UP && Math.abs(lp.topMargin) <= headerHeight)
			return lp.topMargin ; 
		//拉动中，その時に正に頭部の位置を確定することを
		if(deltaY <0 && pullDirection ==PULL_DOWN && Math.abs(lp.topMargin)>= headerHeight)
			return lp.topMargin;
		lp.topMargin =(int) value ;
		
		headerView.setLayoutParams(lp);
		invalidate();	
		return lp.topMargin;
	}
	
	/**
	 * find scroll child
	 */
	private void findScrollableChild(){
		int count = getChildCount();
		// Three children means the header, at least one content view, and the footer just
		// appended.
		if(count < 3)
			throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		
		View view = null;
		// count - 1 skips the footer, the last child; if several views of one type match, the last
		// one wins.
		for(int i = 0; i < count -1; i++){
			 view = getChildAt(i);
			 if(view instanceof AdapterView<?>){
				 adapterView = (AdapterView<?>) view;
			 }
			 if(view instanceof ScrollView){
				 scrollView = (ScrollView) view;
			 }
		}
		
		if(adapterView == null && scrollView == null){
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private void triggerHeaderRefresh(){
		headerState = HEAD_STATE_REFRESHING;
		// Holds the header fully open while the listener runs. canScroll refuses new pulls in this
		// state, so the header is closed and pulls are taken again once the listener returns.
		setHeaderTopMargin(0); 
		headerArrow.setVisibility(View.GONE);
		headerArrow.clearAnimation();
		headerArrow.setImageDrawable(null);
		headerProgress.setVisibility(View.VISIBLE);
		// onRefresh is a direct call, so the restore below runs as soon as the listener returns.
		if (headerRefreshListener != null)
			headerRefreshListener.onRefresh(this);	
		headerState = HEAD_STATE_PULL;
		setHeaderTopMargin(-(headerHeight));
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}
	
	private void triggerFooterRefresh(){
		footerState = FOOT_STATE_REFRESHING;
		// Holds the footer in view while the listener loads, then hides it again.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		
		if (footerRefreshListener != null)
			footerRefreshListener.onRefresh(this);
		footerState = FOOT_STATE_PULL;
		setHeaderTopMargin(-(headerHeight));
		footerArrow.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * @return headerview topMargin
	 */
	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		return params.topMargin;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added; the footer must be appended first so
		// findScrollableChild finds it last and skips it.
		addFooter();
		findScrollableChild();
	}

	/**
	 * call方法，layout中child介入判定。
	 */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Stored here because a gesture's ACTION_DOWN normally goes to the children, not to
			// onTouchEvent.
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			// Returning true sends the rest of the gesture to onTouchEvent, with pullDirection
			// already set by canScroll.
			if (canScroll(deltaY))
				return true;
		
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchLocked) {
			return true;
		}
		int rawY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A positive diff means the finger moved down since the last event.
			int diff = rawY - lastY;
			if (pullDirection == PULL_DOWN) {
				Log.i(TAG," pull down!parent view move!");
				updateHeaderState(diff);
				
			} else if (pullDirection == PULL_UP) {
				Log.i(TAG,"pull up!parent view move!");
				updateFooterState(diff);
			}
			lastY = rawY;
			break;
		// CANCEL is handled like UP, so an interrupted pull past the threshold still refreshes.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// One margin decides both ends: 0 or more means the header is fully open, and a
			// magnitude of at least headerHeight + footerHeight means the footer is fully shown.
			int topMargin = getHeaderTopMargin();
			if (pullDirection == PULL_DOWN) {
				if (topMargin >= 0) {
					// 开始刷新
					triggerHeaderRefresh();
				} else {
					// 还原
					setHeaderTopMargin(-(headerHeight));
				}
			} else if (pullDirection == PULL_UP) {
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					// 开始刷新
					triggerFooterRefresh();
				} else {
					// 还原
					setHeaderTopMargin(-(headerHeight));
				}
			}
			break;
		}
		// LinearLayout's own result is returned for every action that gets this far.
		return super.onTouchEvent(event);
	}
	
	/**
	 * headerview设置MarginTop
	 * @param topMargin
	 */
	public void setHeaderTopMargin(int topMargin) {
		// Values between -headerHeight and 0 show part of the header; lower values shift the
		// content up toward the footer.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}
	
	/**
	 * 设置脚部刷新监听
	 * @param listener
	 */
	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	/**
	 * 设置头部刷新监听
	 * @param listener
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}
	
	public interface OnFooterRefreshListener {
		/**
		 * Both listeners receive this view and are called synchronously while ACTION_UP or
		 * ACTION_CANCEL is handled.
		 */
		void onRefresh(PullToRefreshView view);
	}
	
	public interface OnHeaderRefreshListener {
		void onRefresh(PullToRefreshView view);
	}
	
	/**
	 * 是否显示脚部
	 * @param showFooter
	 */
	public void setShowFooter(boolean showFooter) {
		// Only gates the drag feedback in updateFooterState; the release handling in onTouchEvent
		// runs either way.
		this.showFooter = showFooter;
	}
	
	/**
	 * 是否显示头部
	 * @param showHeader
	 */
	public void setShowHeader(boolean showHeader) {
		// Only gates the drag feedback in updateHeaderState; the release handling in onTouchEvent
		// runs either way.
		this.showHeader = showHeader;
	}
}
