/*
 * Shows the summary of one trip, passed in as the Parcelable extra "summary". It lists the date,
 * time range, addresses, distance, duration, speeds and event counts. initView fills the static
 * text and binds the two round progress bars, and growScore then animates those bars on a
 * background thread. A negative traceScore shows an "unscoreable" toast and finishes the activity.
 */
package com.autonavi.smartcd.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.ui.view.RoundProgressBar;
import com.autonavi.smartcd.utils.UIUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DriveScoreActivity extends Activity implements View.OnClickListener {

  /**
   * Read by initView and by the animation thread, so it must be set before either runs.
   */
  private TraceSummary mSummary;
  /**
   * These two bars are assigned in initView and used by the growScore thread, which is why
   * onCreate calls initView first.
   */
  private RoundProgressBar mRoundOil;
  private RoundProgressBar mRoundSafe;

  private ImageButton mBackbtnIB;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.scd_title_backbtn: {
      finish();
      break;
    }
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scd_drivescore_activity);
    mSummary = getIntent().getParcelableExtra("summary");
    // A negative trace score is the signal that the trip cannot be scored.
    if (mSummary.traceScore < 0) {
      UIUtils.showToastLong(this, "无法评分");
      finish();
    }
    initView();
    growScore();
  }

  /**
   * 格式化路程数据
   * @param meters 路程，单位米
   * @return 例：5.3公里，564米
   */
  private String getFormatLength(int meters) {
    // With at most one fraction digit, 5300 m gives "5.3" and 1000 m gives "1" (a zero fraction is
    // dropped); output follows the default locale.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(1);
    String str;
    if (meters >= 1000) {
      str = nf.format(meters / 1000f) + "公里";
    } else {
      str = meters + "米";
    }
    return str;
  }

  /**
   * 格式化时间数据
   * @param secs 时间，单位秒
   * @return 例：1小时25分钟，6分钟，3秒
   */
  private String getFormatTime(int secs) {

    String str;
    // The test is strictly greater than 3600, so exactly 3600 s gives "60分钟". For 5130 s:
    // 5130/3600 → 1 hour, (5130 % 3600)/60 = 1530/60 → 25 minutes.
    if (secs > 3600) {
      str = (int) (secs / 3600f) + "小时" + (int) ((secs % 3600f) / 60f) + "分钟";
    } else if (secs >= 60) {
      str = (int) (secs / 60f) + "分钟";
    } else {
      str = secs + "秒";
    }
    return str;
  }

  private void growScore() {

    new Thread() {

      @Override
      public void run() {
        // Waits one second before the bars start to fill.
        SystemClock.sleep(1000);
        int scoreOil = mSummary.oilScore;
        int scoreSafe = mSummary.traceScore;
        // Negative scores are clamped to 0, so a bar never animates backwards.
        if (scoreOil < 0) {
          scoreOil = 0;
        }
        if (scoreSafe < 0) {
          scoreSafe = 0;
        }
        Scroller mScroller = new Scroller(DriveScoreActivity.this,
            new AccelerateDecelerateInterpolator());
        // The Scroller works purely as an eased timer: x runs from 0 to scoreOil and y from 0 to
        // scoreSafe over 2000 ms; nothing scrolls.
        mScroller.startScroll(0, 0, scoreOil, scoreSafe, 2000);
        // After the 2000 ms have passed, one last true result moves current to final, so both bars
        // end exactly on their scores.
        while (mScroller.computeScrollOffset()) {
          int x = mScroller.getCurrX();
          int y = mScroller.getCurrY();
          mRoundOil.setProgress(x);
          mRoundSafe.setProgress(y);
          // About 20 updates per second, roughly 40 steps over the animation.
          SystemClock.sleep(50);
        }
      }
    }.start();
  }

  @SuppressLint("SimpleDateFormat")
  private void initView() {
    TextView mTitleBarTV = (TextView) findViewById(R.id.scd_trace_titletext);
    mBackbtnIB = (ImageButton) findViewById(R.id.scd_title_backbtn);
    View mOptionbtnIB = findViewById(R.id.scd_title_optionbtn);
    mTitleBarTV.setText(R.string.score_title);
    mOptionbtnIB.setVisibility(View.GONE);
    mBackbtnIB.setOnClickListener(this);

    // 行程综述面板
    TextView mTVdate = (TextView) findViewById(R.id.tv_score_date);
    TextView mTVtime = (TextView) findViewById(R.id.tv_score_time);
    TextView mTVAddress = (TextView) findViewById(R.id.tv_score_address);
    // 日期
    mTVdate.setText(Html.fromHtml(getString(R.string.score_board_text, "日期",
        mSummary.startTime.year + "年" + (short) mSummary.startTime.month + "月"
            + (short) mSummary.startTime.day + "日")));
    // 时间
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    // Only hours and minutes are formatted, so the date fields passed to Date do not affect the
    // text.
    String mStartTime = sdf.format(new Date(0, 0, 0, (short) mSummary.startTime.hour,
        (short) mSummary.startTime.minute, 0));
    String mEndTime = sdf.format(new Date(0, 0, 0, (short) mSummary.endTime.hour,
        (short) mSummary.endTime.minute, 0));
    String timeRange = mStartTime + " ~ " + mEndTime;
    mTVtime.setText(Html.fromHtml(getString(R.string.score_board_text, "时间", timeRange)));
    // 起始地点
    String mAddr4TV = mSummary.startAddress + " ~ " + mSummary.endAddress;
    mTVAddress.setText(mAddr4TV);
    mTVAddress.setSelected(true); // 让地址滚动起来

    // 驾驶评分
    mRoundOil = (RoundProgressBar) findViewById(R.id.rp_score_oil);
    mRoundSafe = (RoundProgressBar) findViewById(R.id.rp_score_safe);

    TextView mTVeDog = (TextView) findViewById(R.id.tv_score_edog);
    TextView mTVViolate = (TextView) findViewById(R.id.tv_score_violate);
    TextView mTVMiles = (TextView) findViewById(R.id.tv_score_miles);
    TextView mTVDuration = (TextView) findViewById(R.id.tv_score_durationtime);
    TextView mTVMaxSpeed = (TextView) findViewById(R.id.tv_score_maxspeed);
    TextView mTVAverageSpeed = (TextView) findViewById(R.id.tv_score_average_speed);
    mTVeDog.setText(getString(R.string.score_num_edog, mSummary.eDogCnt));// 电子眼个数
    mTVViolate.setText(getString(R.string.score_num_violate, mSummary.overSpeedCnt));// 违规个数
    mTVMiles.setText(getString(R.string.score_num_miles, getFormatLength(mSummary.traceMeter)));// 行驶里程
    // Milliseconds between end and start, divided by 1000 and truncated to whole seconds for
    // getFormatTime.
    int time = (int) ((mSummary.endTime.getMillseconds() - mSummary.startTime
        .getMillseconds()) / 1000);
    mTVDuration.setText(getString(R.string.score_num_duration, getFormatTime(time)));// 驾驶时间
    // The short cast drops any fraction of maxSpeed.
    mTVMaxSpeed.setText(getString(R.string.score_num_maxspeed, (short) mSummary.maxSpeed));// 最快速度
    // 平均速度 = 里程*3600/时间
    long duration = mSummary.endTime.getMillseconds() - mSummary.startTime.getMillseconds();
    int averageSpeed = duration == 0 ? 0 : (int) (mSummary.traceMeter * 3600L / duration);
    // meters * 3600 / milliseconds gives km/h: 30000 m over 1,800,000 ms gives 60. Integer
    // division truncates the result; a trip without duration shows 0.
    mTVAverageSpeed.setText(getString(R.string.score_num_averagespeed, averageSpeed));
    // 超速个数、急刹车个数、急转弯、急加速

    TextView mTVOverSpeed = (TextView) findViewById(R.id.tv_score_overspeed);
    TextView mTVBrake = (TextView) findViewById(R.id.tv_score_brake);
    TextView mTVUturn = (TextView) findViewById(R.id.tv_score_uturn);
    TextView mTVAcceleration = (TextView) findViewById(R.id.tv_score_acceleration);

    int overspeed = mSummary.overSpeedCnt;// 超速个数
    int brake = mSummary.slamCount;// 急刹车个数
    // Sharp turns and sharp accelerations always show 0; the summary supplies no value for them.
    int uturn = 0;// 急转弯
    int acceleration = 0;// 急加速
    mTVOverSpeed.setText(getString(R.string.score_num_overspeed, overspeed));
    mTVBrake.setText(getString(R.string.score_num_brake, brake));
    mTVUturn.setText(getString(R.string.score_num_uturn, uturn));
    mTVAcceleration.setText(getString(R.string.score_num_acceleration, acceleration));
  }
}
