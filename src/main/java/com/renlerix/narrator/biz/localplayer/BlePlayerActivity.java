/*
 * Plays exhibit audio picked by nearby Bluetooth beacons inside one museum, whose id comes in as
 * the MUSEUMID extra. onCreate fetches up to two guide images, builds the player panel and starts
 * a beacon scan. Each beacon from the same museum with a new major+minor id leads to
 * updateExhibite, which fetches that exhibit's name and audio file. The audio starts at once when
 * nothing is playing and the track is at its start or end. Otherwise it is parked in
 * newExhibitName/newAudioPath behind a switch button, and it is also loaded automatically when the
 * current track finishes.
 */
package com.renlerix.narrator.biz.localplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hrb.library.MiniMusicView;
import com.welvador.net.INetworkCallback;
import com.welvador.tools.GsonParser;
import com.renlerix.narrator.R;
import com.renlerix.narrator.bluetooth.BeaconFinder;
import com.renlerix.narrator.bluetooth.BlueToothRecognizer;
import com.renlerix.narrator.bluetooth.IBeaconRecord;
import com.renlerix.narrator.data.models.ExhibitInfo;
import com.renlerix.narrator.data.models.MuseumMapImg;
import com.renlerix.narrator.net.MyNetworker;

import uk.co.senab.photoview.PhotoView;

/**
 * 蓝牙导览播放界面
 */
public class BlePlayerActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Player view from the activity layout; setPlayerUIInit assigns it and adds the inflated
     * control panel into it.
     */
    MiniMusicView mMusicView;

    /**
     * These four panel widgets come from layout_blemusic, which is inflated in setPlayerUIInit,
     * not from the activity layout, so they stay null until that method runs.
     */
    TextView tvTitle;
    ImageView controlBtn;
    ProgressBar pdLoading;
    SeekBar pdProgress;

    /**
     * Targets for the first and second guide image returned by the museum request.
     */
    PhotoView img1;
    PhotoView img2;
    TextView btnChangeExhibit;

    public static final String MUSEUMID = "MUSEUMID";
    
    /**
     * Museum whose beacons are accepted; onCreate replaces it with the MUSEUMID extra.
     */
    private String museumid = "";
    /**
     * File names and paths from responses are appended to these bases directly, so each base ends
     * with a slash.
     */
    String imgPreUrl = "https://guide.example/vguide/bluetoothguide/";
    String audioPreUrl = "https://guide.example/vguide/exhibit/";

    /**
     * Mirrors whether the control button shows the pause icon; changePlayUI2State and loadAudio
     * set it, and the button and updateExhibite read it.
     */
    boolean isPlay = false;
    /**
     * Last exhibit id taken from a beacon; the scan callback ignores repeats of it.
     */
    String curExhibitId = "";
    /**
     * Audio now loaded, kept to restart it after it ends and to compare against the pending track.
     */
    String curAudioPath = "";

    /**延迟切换的下一个展品名称*/
    String newExhibitName = "";
    /**延迟切换的下一个展品音视频*/
    String newAudioPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bleplayer);

        museumid = getIntent().getStringExtra(MUSEUMID);
        Log.i(TAG, " museumid:\n" + museumid);

        findViewById(R.id.btn_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlePlayerActivity.this.finish();
            }
        });


        loadGuideImage(museumid);

        img1 = findViewById(R.id.ble_photoview_img1);
        img2 = findViewById(R.id.ble_photoview_img2);

        // Must run before the controlBtn listener below, because it is what assigns controlBtn,
        // pdProgress and mMusicView.
        setPlayerUIInit();

        btnChangeExhibit = findViewById(R.id.btn_change_exhibit);
        btnChangeExhibit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when updateExhibite has stored a pending track; the pending fields are
                // not cleared afterwards.
                if (newAudioPath != null && !newAudioPath.isEmpty()) {
                    btnChangeExhibit.setVisibility(View.GONE);
                    loadAudio(newExhibitName, newAudioPath);
                }
            }
        });

        controlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMusicView == null) {
                    return ;
                }
                if (isPlay) {
                    mMusicView.pausePlayMusic();
                    changePlayUI2State(false);
                } else {
                    // Progress at max means the track has finished, so it restarts from
                    // curAudioPath instead of resuming; with max 120000, progress 120000 restarts
                    // at 0, while progress 5000 resumes.
                    if (pdProgress.getProgress() == pdProgress.getMax()) {
                        mMusicView.startPlayMusic(curAudioPath);
                        mMusicView.setProgress(0);
                    } else {
                        mMusicView.resumePlayMusic();
                    }
                    changePlayUI2State(true);
                }
            }
        });


        /**初始化蓝牙识别器*/
        BlueToothRecognizer.getInstance().init(getApplication());
        /**初始化蓝牙扫描*/
        BeaconFinder.getInstance().startScanBeaconChange(getApplication(),
                new BeaconFinder.IBeaconScanCallback() {
            @Override
            public void onBeaconChanged(IBeaconRecord record, boolean changed) {
                Log.i(TAG, "autoupdate:\n" + record.address
                        + " id: " + BeaconFinder.getInstance().getMuseumId(record)
                        + " major: " + record.major + " minor: " + record.minor);
                // Beacons of another museum are dropped, and so is the exhibit that is already
                // current, so a steady stream from one beacon causes a single request.
                String museumid2 = BeaconFinder.getInstance().getMuseumId(record);
                if (!museumid.equals(museumid2)) {
                    return;
                }
                // The exhibit id is major and minor joined as text, e.g. major 12 and minor 3 give
                // "123".
                String exhibitid = String.valueOf(record.major) + String.valueOf(record.minor);
                if (curExhibitId.equals(exhibitid)) {
                    return;
                }

                updateExhibite(exhibitid);
            }
        });
    }

    /**改变播放面板状态*/
    private void changePlayUI2State(boolean isOn) {
        if (isOn) {
            controlBtn.setImageResource(R.drawable.mini_btn_pause);
            isPlay = true;
        } else {
            controlBtn.setImageResource(R.drawable.mini_btn_play);
            isPlay = false;
        }
    }

    /**加载导览图*/
    private void loadGuideImage(String museumid) {
        MyNetworker networker = new MyNetworker();
        networker.requestBleMuseumInit(museumid, new INetworkCallback() {
            @Override
            public void onResponse(String content) {
                Log.i(TAG, " loadGuideImage:\n" + content);

                MuseumMapImg bleMuseumIni = GsonParser.parseJson2Object(content, MuseumMapImg.class);
                if (bleMuseumIni != null && bleMuseumIni.getImages() != null
                        && !bleMuseumIni.getImages().isEmpty()) {
                    // Image URLs are imgPreUrl plus the returned file name. A null parse or a null
                    // or empty list leaves both views without an image.
                    loadImage(imgPreUrl + bleMuseumIni.getImages().get(0).getImage(), img1);
                    // A second image is optional; with one entry, img2 stays empty.
                    if (bleMuseumIni.getImages().size() > 1) {
                        loadImage(imgPreUrl + bleMuseumIni.getImages().get(1).getImage(), img2);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, " fail: " + error);
            }
        });
    }

    /**加载图片*/
    private void loadImage(String url, ImageView iv) {
        // Glide is bound to this activity, so the load follows the activity's lifecycle.
        Glide.with(this).load(url).into(iv);
    }

    /**蓝牙扫描更新展品信息*/
    private void updateExhibite(String exhibitid) {
        // Recorded before the request, so beacon callbacks for the same id that arrive while it is
        // in flight are skipped.
        curExhibitId = exhibitid;
        MyNetworker networker = new MyNetworker();
        networker.requestBleExhibitnit(exhibitid, new INetworkCallback() {
            @Override
            public void onResponse(String content) {
                Log.i(TAG, " loadExhibitId:\n" + content);

                ExhibitInfo bleExhibitIni = GsonParser.parseJson2Object(content, ExhibitInfo.class);
                // Both parts must be present, because the name comes from the exhibit and the
                // audio file from exhibitlang; otherwise the response is ignored.
                if (bleExhibitIni != null && bleExhibitIni.getExhibit() != null
                        && bleExhibitIni.getExhibitlang() != null) {
                    String name = bleExhibitIni.getExhibit().getName();
                    // Example: exhibitionid 7 and audio a.mp3 give audioPreUrl + "7/audios/a.mp3".
                    String audio = audioPreUrl + bleExhibitIni.getExhibit().getExhibitionid() +
                            "/audios/" + bleExhibitIni.getExhibitlang().getAudio();

                    // 未播放且处于开头或结尾时直接切换，否则提示用户手动切换
                    if (!isPlay
                            && (pdProgress.getProgress() == 0
                            || pdProgress.getProgress() == pdProgress.getMax())) {
                        loadAudio(name, audio);
                    } else {
                        // When playing, or paused midway (say at 40 of 100), the current track is
                        // kept and the new one is offered; a later exhibit overwrites this pending
                        // one.
                        btnChangeExhibit.setVisibility(View.VISIBLE);
                        btnChangeExhibit.setText("切换到：" + name);

                        newExhibitName = name;
                        newAudioPath = audio;
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, " fail: " + error);
            }
        });
    }

    /**
     * Starts a track from scratch: the spinner shows until onPrepared hides it, progress resets to
     * 0, and the panel switches to playing without waiting for sound.
     */
    private void loadAudio(String name, String audio) {
        pdLoading.setVisibility(View.VISIBLE);
        tvTitle.setText(name);
        pdProgress.setProgress(0);
        mMusicView.startPlayMusic(audio);
        curAudioPath = audio;

        isPlay = true;
        controlBtn.setImageResource(R.drawable.mini_btn_pause);
    }

    /**播放面板ui初始化*/
    private void setPlayerUIInit() {
        // Builds the control panel in code and places it inside the music view, then wires player
        // events to the panel and seek bar moves back to the player.
        mMusicView = findViewById(R.id.ble_music);
        // 获取控制面板
        View view = View.inflate(this, R.layout.layout_blemusic, null);
        //控制界面TextView
        tvTitle = view.findViewById(R.id.tv_music_title);
        //控制面板Button
        controlBtn = view.findViewById(R.id.iv_control_btn);
        //加载进度条
        pdLoading = view.findViewById(R.id.pb_loading);
        //播放进度条
        pdProgress = view.findViewById(R.id.pb_progress);

        // 添加到音频显示View的控制面板上
        mMusicView.addView(view);

        // 监听音乐状态变化
        mMusicView.setOnMusicStateListener(new MiniMusicView.OnMusicStateListener() {
            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void onPrepared(int length) {
                pdLoading.setVisibility(View.INVISIBLE);
                // The track length becomes the bar's max, so progress positions and seek targets
                // share the player's units.
                pdProgress.setMax(length);
            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onMusicPlayComplete() {
                // Completion sets the panel to paused; with the bar at max, the next control press
                // restarts the track.
                changePlayUI2State(false);

                //播放完成后检查是否自动切换到下一个展品
                if (newAudioPath != null && !newAudioPath.isEmpty()
                        && !newAudioPath.equals(curAudioPath)) {
                    // The equals check stops a pending track that was already loaded, and is now
                    // curAudioPath, from starting again each time it ends.
                    btnChangeExhibit.setVisibility(View.GONE);
                    loadAudio(newExhibitName, newAudioPath);
                }
            }

            @Override
            public void onHeadsetPullOut() {

            }

            @Override
            public void onProgressUpdate(int totalTime, int position) {
                pdProgress.setProgress(position);
            }
        });

        // 进度条变化
        pdProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code (progress updates, a new track) follows the player; only
                // the user's moves seek.
                if (fromUser) {
                    mMusicView.seekToMusic(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BeaconFinder.getInstance().stopScanBeacon();

        // Scanning and playback are stopped here; any exception from stopping playback is
        // discarded so super.onDestroy still runs.
        try {
            mMusicView.stopPlayMusic();
        } catch (Exception e){

        }
        super.onDestroy();
    }
}
