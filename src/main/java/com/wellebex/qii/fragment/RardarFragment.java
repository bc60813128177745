/*
 * Runs a radar search screen. Tapping the radar icon starts a rotating sweep, six ripple rings
 * launched 800 ms apart, a single replay of those ripples 5 seconds later, and a location search
 * through QiiLoactionHelper. Two public static flags control it: isNeedStartAnimation gates every
 * ring start, so rings still queued do nothing once onPause clears it, and
 * isStartAnimationWhenBack makes the next onResume restart the whole task once. onPause stops all
 * animations, cancels the timer and removes location updates.
 */
package com.wellebex.qii.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.MyFirstCircleView;
import com.wellebex.qii.bean.MySecondCircleView;
import com.wellebex.qii.bean.QiiLoactionHelper;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QiiPageHeaderWidget;

import java.util.Timer;
import java.util.TimerTask;

public class RardarFragment extends FragmentLightGmu {
	private Context context;
	private RelativeLayout rardarLayout;// 整个布局
	private RelativeLayout rardarContainer;// 放雷达的地方
	private MyFirstCircleView myCircleView1;// 波纹1
	private MyFirstCircleView myCircleView3;// 波纹3
	private MyFirstCircleView myCircleView5;// 波纹5
	private MySecondCircleView myCircleView2;// 波纹2
	private MySecondCircleView myCircleView4;// 波纹4
	private MySecondCircleView myCircleView6;// 波纹6
	private ScaleAnimation scaleAnimation1;// 波纹1动画
	private ScaleAnimation scaleAnimation2;// 波纹2动画
	private ScaleAnimation scaleAnimation3;// 波纹3动画
	private ScaleAnimation scaleAnimation4;// 波纹4动画
	private ScaleAnimation scaleAnimation5;// 波纹5动画
	private ScaleAnimation scaleAnimation6;// 波纹6动画
	private AnimationSet rardarWaveSet1;// 把动画放进去的集合1
	private AnimationSet rardarWaveSet2;// 把动画放进去的集合2
	private AnimationSet rardarWaveSet3;// 把动画放进去的集合3
	private AnimationSet rardarWaveSet4;// 把动画放进去的集合4
	private AnimationSet rardarWaveSet5;// 把动画放进去的集合5
	private AnimationSet rardarWaveSet6;// 把动画放进去的集合6
	/**
	 * Replaced on each executeRardarWaveTask call; onPause cancels whichever timer is current, and
	 * it is null before the first run.
	 */
	private Timer timer;
	private Animation operatingAnim;// 雷达旋转动画
	private GmuConfig gmuConfig;
	private ImageView rardarimage;// 雷达图标
	// --------地理位置相关-----------//
	private QiiLoactionHelper qiiLoactionHelper;
	private TextView exploretext;// “正在搜索...”
	private QiiPageHeaderWidget headerWidget;
	// --------------------//
	private double latitude = 0;
	private double longitude = 0;
	private int locationCount = 0;

	// 标志控制位
	public static boolean isNeedStartAnimation = true, isStartAnimationWhenBack = false;// 是否疯狂执行动画

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tool.setStatusBarTint(getActivity(), R.color.tatusBarTint_rardarfragementbg);
		gmuConfig = getGmuConfig();
	}

	/**
	 * Returns the config captured in onCreate, so it is null before onCreate has run.
	 */
	public GmuConfig getGMUConfig() {
		return gmuConfig;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		context = inflater.getContext();

		rardarLayout = (RelativeLayout) View.inflate(inflater.getContext(), R.layout.qii_widget_rardar, null);

		rardarimage = (ImageView) rardarLayout.findViewById(R.id.rardarimage);
		rardarContainer = (RelativeLayout) rardarLayout.findViewById(R.id.rardarContainer);
		// 1,2,3,4,5,6为表示6个波纹
		myCircleView1 = (MyFirstCircleView) rardarLayout.findViewById(R.id.rardarwave1);
		myCircleView2 = (MySecondCircleView) rardarLayout.findViewById(R.id.rardarwave2);
		myCircleView3 = (MyFirstCircleView) rardarLayout.findViewById(R.id.rardarwave3);
		myCircleView4 = (MySecondCircleView) rardarLayout.findViewById(R.id.rardarwave4);
		myCircleView5 = (MyFirstCircleView) rardarLayout.findViewById(R.id.rardarwave5);
		myCircleView6 = (MySecondCircleView) rardarLayout.findViewById(R.id.rardarwave6);

		exploretext = (TextView) rardarLayout.findViewById(R.id.exploretext);
		// A tap sets the static flag again, since onPause may have cleared it, then restarts the
		// whole task; each tap creates a new location helper, animation sets and timer.
		rardarimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedStartAnimation = true;
				executeRardarWaveTask();
			}
		});

		return rardarLayout;
	}

	/**
	 * 启动雷达扫描与定位
	 */
	public void executeRardarWaveTask() {
		// 初始化雷达配置
		initRardarDiscoverConfiguration();
		// 设置雷达动画监听
		setRardarWaveAnimationListener();
		// 定时器:5秒后再次播放雷达波纹动画
		timer = new Timer();
		// The TimerTask runs on the timer's own background thread, so it posts startAnimation to
		// rardarLayout to run on the UI thread. It fires once, 5000 ms after scheduling, and the
		// replay's last ring starts at 5000 + 4000 = 9000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				rardarLayout.post(new Runnable() {
					@Override
					public void run() {
						startAnimation();
					}
				});
			}
		}, 5000);// 延时5秒
		// 启动雷达
		startAnimation();
		// 开始定位
		qiiLoactionHelper.startTelphoneLocationDiscover();
	}

	/**
	 * 初始化雷达配置
	 */
	public void initRardarDiscoverConfiguration() {
		// Must run before setRardarWaveAnimationListener and startAnimation, which use the
		// animation sets created here; it also builds the QiiLoactionHelper that
		// executeRardarWaveTask starts afterwards.
		Activity activity = getActivity();
		qiiLoactionHelper = new QiiLoactionHelper(context, activity);
		qiiLoactionHelper.setTimer(timer);
		qiiLoactionHelper.setExploretext(exploretext);
		qiiLoactionHelper.setmRardarFragment(this);
		exploretext.setText("正在搜索周边...");// 显示设置
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rardarrotation);
		LinearInterpolator lin = new LinearInterpolator();
		// A LinearInterpolator makes the sweep turn at a constant speed.
		operatingAnim.setInterpolator(lin);
		rardarimage.startAnimation(operatingAnim);

		// Each ring grows from 0.4 to 1.2 times its size on both axes around its own centre over
		// 2400 ms. With starts 800 ms apart, up to three rings grow at once: at 2000 ms, rings 1,
		// 2 and 3 (started at 0, 800 and 1600 ms) are all still growing.
		scaleAnimation1 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation1.setDuration(2400);
		scaleAnimation2 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation2.setDuration(2400);
		scaleAnimation3 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation3.setDuration(2400);
		scaleAnimation4 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation4.setDuration(2400);
		scaleAnimation5 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation5.setDuration(2400);
		scaleAnimation6 = new ScaleAnimation(0.4f, 1.2f, 0.4f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation6.setDuration(2400);

		// Each scale animation sits in its own set so that each ring can carry its own end
		// listener; the true argument makes the set share its interpolator with its child.
		rardarWaveSet1 = new AnimationSet(true);
		rardarWaveSet2 = new AnimationSet(true);
		rardarWaveSet3 = new AnimationSet(true);
		rardarWaveSet4 = new AnimationSet(true);
		rardarWaveSet5 = new AnimationSet(true);
		rardarWaveSet6 = new AnimationSet(true);
		rardarWaveSet1.addAnimation(scaleAnimation1);
		rardarWaveSet2.addAnimation(scaleAnimation2);
		rardarWaveSet3.addAnimation(scaleAnimation3);
		rardarWaveSet4.addAnimation(scaleAnimation4);
		rardarWaveSet5.addAnimation(scaleAnimation5);
		rardarWaveSet6.addAnimation(scaleAnimation6);
	}

	/**
	 * 设置雷达动画监听
	 */
	public void setRardarWaveAnimationListener() {
		// A ring is hidden when its growth ends, so it disappears instead of being drawn again at
		// its layout size until its next start. The start and repeat callbacks do nothing.
		rardarWaveSet1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView1.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		rardarWaveSet2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView2.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		rardarWaveSet3.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView3.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		rardarWaveSet4.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView4.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		rardarWaveSet5.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView5.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		rardarWaveSet6.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				myCircleView6.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * 开始雷达动画
	 */
	public void startAnimation() {
		// Ring 1 starts at once, and rings 2 to 6 follow at 800, 1600, 2400, 3200 and 4000 ms.
		// Each delayed runnable re-reads isNeedStartAnimation when it runs, so clearing the flag
		// skips rings not yet started even though their runnables stay queued.
		if (isNeedStartAnimation) {
			myCircleView1.setVisibility(View.VISIBLE);
			myCircleView1.startAnimation(rardarWaveSet1);
		}

		rardarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNeedStartAnimation) {
					myCircleView2.setVisibility(View.VISIBLE);
					myCircleView2.startAnimation(rardarWaveSet2);
				}
			}
		}, 800);

		rardarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNeedStartAnimation) {
					myCircleView3.setVisibility(View.VISIBLE);
					myCircleView3.startAnimation(rardarWaveSet3);
				}
			}
		}, 1600);

		rardarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNeedStartAnimation) {
					myCircleView4.setVisibility(View.VISIBLE);
					myCircleView4.startAnimation(rardarWaveSet4);
				}
			}
		}, 2400);

		rardarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNeedStartAnimation) {
					myCircleView5.setVisibility(View.VISIBLE);
					myCircleView5.startAnimation(rardarWaveSet5);
				}
			}
		}, 3200);

		rardarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNeedStartAnimation) {
					myCircleView6.setVisibility(View.VISIBLE);
					myCircleView6.startAnimation(rardarWaveSet6);
				}
			}
		}, 4000);
	}

	@Override
	protected String getPrimaryTitle() {
		return "雷达";
	}

	@Override
	public void onResume() {
		// The restart request is consumed here: the flag is cleared first, so later resumes do not
		// restart again unless something sets it anew.
		if (isStartAnimationWhenBack) {
			isStartAnimationWhenBack = false;
			executeRardarWaveTask();
		}
		// Hides the menu bar while the radar screen is in front; onPause shows it again.
		showMenuBar(false);
		super.onResume();
		getTitleWidget().setBackgroundColor(getResources().getColor(R.color.rardar_title_background));
	}

	@Override
	public void onPause() {
		super.onPause();
		showMenuBar(true);
		// The static flag is cleared before stopAnimation, so queued ring runnables find it false
		// and start nothing, while stopAnimation hides and clears the rings that have already
		// started.
		isNeedStartAnimation = false;
		stopAnimation();
		// Timer and helper exist only after the first executeRardarWaveTask, so a pause before any
		// tap finds both null.
		if (timer != null) {
			timer.cancel();
		}
		if (qiiLoactionHelper != null)
			qiiLoactionHelper.removeLocationUpdate();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		// Hides each ring and removes its animation, then stops the sweep rotation if the icon
		// view exists.
		myCircleView6.setVisibility(View.INVISIBLE);
		myCircleView6.clearAnimation();
		myCircleView5.setVisibility(View.INVISIBLE);
		myCircleView5.clearAnimation();
		myCircleView4.setVisibility(View.INVISIBLE);
		myCircleView4.clearAnimation();
		myCircleView3.setVisibility(View.INVISIBLE);
		myCircleView3.clearAnimation();
		myCircleView2.setVisibility(View.INVISIBLE);
		myCircleView2.clearAnimation();
		myCircleView1.setVisibility(View.INVISIBLE);
		myCircleView1.clearAnimation();
		if (rardarimage != null)
			rardarimage.clearAnimation();
	}
}
