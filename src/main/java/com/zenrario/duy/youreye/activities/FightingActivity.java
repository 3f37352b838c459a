/*
 * Runs one head-to-head round of a timed "spot the odd cell" grid game between two devices, kept
 * in step through the Firebase Realtime Database under fighting_room/<roomKey>. Pressing Start
 * writes the room's starting nodes, builds the role-specific and shared listeners, and attaches
 * them. Only the inviter's level listener picks each new target and writes it to
 * random_for_fighting, so the inviter alone generates targets. Both devices then rebuild the grid
 * from that target and restart both countdowns. Hits raise the shared level, misses cost two
 * seconds, and each player writes its state to its own node. Once both nodes report finished, the
 * score comparison writes win, lost or draw for both players, and the result listener shows the
 * matching screen until both press play again.
 */
package com.zenrario.duy.youreye.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.R;
import com.zenrario.duy.youreye.models.Fighter;
import com.zenrario.duy.youreye.models.FightingGameInfo;
import com.zenrario.duy.youreye.models.FightingLevel;
import com.zenrario.duy.youreye.models.Gamer;
import com.zenrario.duy.youreye.models.GamerNode;
import com.zenrario.duy.youreye.utils.custom_views.ColorToggleView;
import com.zenrario.duy.youreye.utils.imaging.ImageLoader;
import com.zenrario.duy.youreye.utils.timer.FighterCountDownTimer;
import com.d.a.d;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

/**
 * One instance listens to its own buttons, to both of its countdown timers (each timer is tagged
 * with a Fighter value, so the callbacks branch on it), and to every grid cell's toggle.
 */
public class FightingActivity extends AppCompatActivity implements View.OnClickListener,
    FighterCountDownTimer.FighterTimerListener, ColorToggleView.OnToggledListener {

    private static final String TAG = FightingActivity.class.getSimpleName();
    private Button startButton, againButton;
    private RelativeLayout startLayout, waitingLayout, resultLayout, leftPanel, playAgainPanel,
        rightPanel;
    private GridLayout gridLayout;
    private Gamer currentGamer;
    private String opponentUid;
    private FightingType fightingType;
    /**
     * Remaining time of this player's clock in milliseconds. onTick rounds it down to whole
     * seconds, and a miss subtracts 2000 from it.
     */
    private long timeLeftMillis = 20000L;
    /**
     * Both timers are built at field time so cancelCountdown can always call cancel.
     * startCountdown later replaces them instead of reusing them.
     */
    private FighterCountDownTimer selfTimer = new FighterCountDownTimer(
        timeLeftMillis, 1000L);
    private FighterCountDownTimer competitorTimer = new FighterCountDownTimer(timeLeftMillis,
        1000L);
    private int selectedIndex;
    private GamerNode gamerNode;
    private DatabaseReference database;
    /**
     * Every listener is stored in a field so onDestroy can remove the same instance from the same
     * reference. The fields stay null until Start builds them.
     */
    private ValueEventListener gamerListener, gameInfoListener, competitorScoreListener, levelListener,
        competitorTimeListener, resultListener, startAgainListener, scoreListener;
    /**
     * All of these except gamerRef are set only by initRoomRefs after Start. They stay null on a
     * screen that never started a round, which is why onDestroy checks each one.
     */
    private DatabaseReference randomRef, competitorScoreRef, levelRef, competitorTimeRef, winnerRef, startAgainRef,
        roomRef, gamerRef;
    /**
     * startAgainReady is this player's own play-again flag and opponentStartAgain is the other
     * player's. A rematch resets only when both are true, and either the click or the listener can
     * be the one that sees the second flag arrive.
     */
    private boolean startAgainReady, opponentStartAgain;
    private String roomKey;
    private ImageView accountImage;
    private ImageView inviterImage, competitorFaceImage;
    private TextView bestScoreText, competitorBestScoreText, scoreText, timeText, reduceTimeText;
    private TextView competitorScoreText, competitorTimeText, competitorReduceTimeText;
    private ImageView competitorAccountImage;
    /**
     * A pool capped at two streams, so at most two of the loaded effects sound at the same time.
     */
    private SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private int correctSoundId, wrongSoundId, tickSoundId, gameOverSoundId;
    private int winSoundId, loseSoundId, drawSoundId;
    private MediaPlayer mediaPlayer;
    private View resultView;
    private ImageView resultFaceImage;
    private ImageView resultStateImage;
    private ImageView resultFeelingImage;
    private int wrongCount;
    private boolean thunderActive;
    private Animation thunderAnimation;
    private ProgressBar yourProgressBar, competitorProgressBar;
    /**
     * Set when this player's clock runs out. The round listener reloads it from this player's
     * node, and it blocks both restarting the own timer and unlocking a fresh grid.
     */
    private boolean gameFinished = false;
    private boolean competitorFinished;
    private int competitorScore;
    private d confettiEffect;

    /**
     * Rebuilt for every target. It is indexed row * gridSize + col, so it must match gridLayout's
     * children until the next rebuild.
     */
    ColorToggleView[] gridCells;

    /**
     * Side length of the square grid. The level node replaces it, and sendRandomTarget and start
     * both read it, so both devices must hold the same value before a target arrives.
     */
    public int gridSize = 2;
    /**
     * Local copy of the shared level. Hits increment it before writing, and the level listeners
     * overwrite it with whatever the room node holds.
     */
    private int level = 1;
    private int score = 0;

    /**
     * The inviter and the accepted player see the face pictures swapped, so each device shows its
     * own side on the same half of the screen.
     */
    private void setFaceImages() {
        if (fightingType == FightingActivity.FightingType.FIGHT_AS_INVITER) {
            inviterImage.setImageResource(R.drawable.face_jerry_left);
            competitorFaceImage.setImageResource(R.drawable.face_tom_right);
        } else {
            inviterImage.setImageResource(R.drawable.face_tom);
            competitorFaceImage.setImageResource(R.drawable.face_jerry);
        }
    }

    private void resetWrongCount() {
        wrongCount = 0;
    }

    /**
     * Only the inviter's level listener calls this. It draws a target index in [0, gridSize²) and
     * a colour pair from the current level, then writes them for both devices to read.
     */
    private void sendRandomTarget() {
        Random random = new Random();
        int totalCells = gridSize * gridSize;
        // With gridSize 3, totalCells is 9, so targetPos is one of 0..8.
        int targetPos = random.nextInt(totalCells);
        // Tạo cặp mã màu
        int[] colors = ColorToggleView.randomSoftColorPair(level);
        int color = colors[0];
        int targetColor = colors[1];
        // The pair is stored as (target, colors[1], colors[0]). The round listeners pass the
        // second value to start as the target colour and the third as everyone else's colour.
        FightingGameInfo gameInfo = new FightingGameInfo(targetPos, targetColor, color);
        randomRef.setValue(gameInfo);
    }

    /**
     * Builds the cells first, then schedules their sizing, then sets touch state. A player whose
     * clock already ran out still sees the new grid, but locked.
     */
    private void setupGrid(int targetPos, int targetColor, int color) {
        start(targetPos, targetColor, color);
        layoutGridCells();
        if (!gameFinished) {
            unlockGrid();
        } else {
            lockGrid();
        }
    }

    /**
     * Cell sizes are set only inside a one-shot global layout callback, because the grid's width
     * and height are zero until it has been measured.
     */
    private void layoutGridCells() {
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
            .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int gridWidth = gridLayout.getWidth();
                int gridHeight = gridLayout.getHeight();
                int columnCount = gridLayout.getColumnCount();
                int rowCount = gridLayout.getRowCount();
                int cellWidth = gridWidth / columnCount;
                int cellHeight = gridHeight / rowCount;

                // Gán kích thước cho từng cell
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < columnCount; col++) {
                        int index = row * columnCount + col;
                        // Each cell is 10 px smaller than its slot and gets 5 px margins on every
                        // side, so it fills the slot exactly. For example, a 600 px wide grid with
                        // 3 columns gives 200 px slots and 190 px cells.
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) gridCells[index]
                            .getLayoutParams();

                        // Chỉ set kích thước thôi, không set grid
                        params.width = cellWidth - 10;
                        params.height = cellHeight - 10;
                        params.setMargins(5, 5, 5, 5);

                        gridCells[index].setLayoutParams(params);
                    }
                }
                // Removing the listener here keeps later layout passes, including those caused by
                // the params set above, from resizing the cells again.
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Builds the inviter's round listeners. They differ from the accepted player's set only in
     * that the level listener here also generates the next target.
     */
    private void setUpInviterListeners() {
        gameInfoListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FightingGameInfo gameInfo = dataSnapshot.getValue(FightingGameInfo.class);
                // The -1 placeholder written on Start is skipped, so no grid is built before a
                // real target exists.
                if (gameInfo.getTargetPos() < 0) {
                    return;
                }
                Log.e(TAG,
                    "setUpInviterFirebaseListener : onDataChange: >>>" + gameInfo.toString());
                setupGrid(gameInfo.getTargetPos(), gameInfo.getTargetColor(), gameInfo.getColor());
                waitingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Reads the other player's node. It mirrors their score, finish and play-again flags, and
        // is where the match result is decided.
        competitorScoreListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Fighter fighter = dataSnapshot.getValue(Fighter.class);
                competitorScoreText.setText(String.valueOf(fighter.getScore()));
                competitorFinished = fighter.isFinishGame();
                opponentStartAgain = fighter.isStartAgain();
                competitorScore = fighter.getScore();
                // This check runs only when the competitor's node changes. If this device finishes
                // last, the other device, which sees that finish as its own competitor change,
                // runs the same comparison.
                if (gameFinished && competitorFinished) {
                    // Results are written from this device's view into both players' winner
                    // children. For example, a score of 7 against 5 writes WIN under this player's
                    // node and LOST under the competitor's. The other device writes the mirrored
                    // values, so both agree.
                    if (score > competitorScore) {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.WIN);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.LOST);
                    } else if (score < competitorScore) {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.LOST);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.WIN);
                    } else {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.DRAW);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.DRAW);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        competitorTimeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long competitorTimeLeftMillis = dataSnapshot.getValue(Long.class);
                // Values above 20000 ms, such as the 21000 written at setup and on reset, and
                // negative values from a last-second miss are ignored, so the competitor clock is
                // not restarted from them.
                if (competitorTimeLeftMillis > 20 * 1000 || competitorTimeLeftMillis < 0) {
                    return;
                }
                // The value is shown in whole seconds, so 13000 ms appears as "13".
                competitorTimeText.setText(String.valueOf(competitorTimeLeftMillis / 1000));
                startCountdown(competitorTimeLeftMillis,
                    FighterCountDownTimer.Fighter.FIGHTER_COMPETIOR);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        levelListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FightingLevel fightingLevel = dataSnapshot.getValue(FightingLevel.class);
                level = fightingLevel.getLevel();
                gridSize = fightingLevel.getCount();
                Log.e(TAG, "onDataChange: >>>level = " + level);
                // A level of 0 is what Start writes. Only a later level (the accepted player's
                // reset to 1, or a hit's increment) produces a target, so the first grid waits
                // until both sides have pressed Start.
                if (level > 0) {
                    sendRandomTarget();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        resultListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                handleResultSnapshot(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private void bindViews() {
        startButton = findViewById(R.id.btnStartFighting);
        againButton = findViewById(R.id.btnFightingAgain);
        startLayout = findViewById(R.id.layout_start_fighting);
        waitingLayout = findViewById(R.id.layout_waiting);
        resultLayout = findViewById(R.id.layout_result_fighting);
        gridLayout = findViewById(R.id.grid_layout_fighting);
        leftPanel = findViewById(R.id.layout_left_panel);
        playAgainPanel = findViewById(R.id.layout_play_again);
        bestScoreText = findViewById(R.id.tv_best_score);
        scoreText = findViewById(R.id.tvScore);
        accountImage = findViewById(R.id.img_account);
        inviterImage = findViewById(R.id.img_inviter);
        competitorFaceImage = findViewById(R.id.img_face_competior);
        resultFaceImage = findViewById(R.id.img_result_face);
        resultStateImage = findViewById(R.id.img_result_state);
        resultFeelingImage = findViewById(R.id.img_result_feeling);
        timeText = findViewById(R.id.tvTime);
        reduceTimeText = findViewById(R.id.tvReduceTime);
        resultView = findViewById(R.id.view_fighting_result);
        yourProgressBar = findViewById(R.id.progress_bar_your_score);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NorthernTerritories.ttf");
        scoreText.setTypeface(tf);

        rightPanel = findViewById(R.id.layout_right_panel);
        competitorScoreText = findViewById(R.id.tvScoreCompetior);
        competitorBestScoreText = findViewById(R.id.tv_best_score_competior);
        competitorAccountImage = findViewById(R.id.img_account_competior);
        competitorTimeText = findViewById(R.id.tvTimeCompetior);
        competitorReduceTimeText = findViewById(R.id.tvReduceTimeCompetior);
        competitorScoreText.setTypeface(tf);
        competitorProgressBar = findViewById(R.id.progress_bar_competior_score);
        startButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        // The face choice depends on fightingType, so onCreate must read the intent before calling
        // bindViews.
        setFaceImages();
    }

    /**
     * Points at the startAgain flag under the competitor's node. Changes to it are what the
     * play-again listener watches.
     */
    private void prepareStartAgainRef() {
        startAgainRef = database.child(
            "fighting_room").child(roomKey).child(gamerNode.getUid()).child("startAgain");
    }

    private void listenStartAgain() {
        startAgainRef.addValueEventListener(startAgainListener);
    }

    /**
     * Clears this player's own play-again flag and puts the shared level back to 1 with a 2×2
     * grid. On the inviter's device, that level write is what triggers the next target.
     */
    private void resetRoomForRematch() {
        database.child("fighting_room").child(roomKey).child(opponentUid).child("startAgain")
            .setValue(false);
        database.child("fighting_room").child(roomKey)
            .child("fighting_level").setValue(new FightingLevel(1, 2));
    }

    /**
     * Registers whatever the listener fields hold at call time, so the role listeners and the
     * round listener must be built first. Each reference immediately delivers its current value.
     */
    private void attachListeners() {
        randomRef.addValueEventListener(gameInfoListener);
        competitorScoreRef.addValueEventListener(competitorScoreListener);
        levelRef.addValueEventListener(levelListener);
        competitorTimeRef.addValueEventListener(competitorTimeListener);
        winnerRef.addValueEventListener(resultListener);
        roomRef.addValueEventListener(scoreListener);
    }

    /**
     * roomKey must be set before this runs. The node keyed by opponentUid is where this device
     * writes its own state, and the node keyed by gamerNode's uid is read as the competitor's.
     */
    private void initRoomRefs() {
        randomRef = database.child("fighting_room").child(roomKey).child("random_for_fighting");
        competitorScoreRef = database.child(
            "fighting_room").child(roomKey).child(gamerNode.getUid());
        levelRef = database.child("fighting_room").child(roomKey).child("fighting_level");
        competitorTimeRef = database.child(
            "fighting_room").child(roomKey).child(gamerNode.getUid()).child("remainingTime");
        winnerRef = database.child("fighting_room").child(roomKey).child(opponentUid).child("winner");
        roomRef = database.child("fighting_room").child(roomKey).child(opponentUid);
    }

    private void showPlayAgain() {
        playAgainPanel.setVisibility(View.VISIBLE);
    }

    public enum FightingType {
        FIGHT_AS_INVITER, FIGHT_AS_ACCEPTED
    }

    /**
     * Restarts both clocks at 20 s, then replaces every cell. The colours are stored in static
     * ColorToggleView fields that all cells share.
     */
    private void start(int target, int color, int color2) {
        timeLeftMillis = 20000L;
        // Gọi startCountdown lần 1 với CURRENT
        startCountdown(timeLeftMillis,
            FighterCountDownTimer.Fighter.FIGHTER_CURRENT);
        // Gọi startCountdown lần 2 với COMPETIOR
        startCountdown(timeLeftMillis,
            FighterCountDownTimer.Fighter.FIGHTER_COMPETIOR);

        Log.e(TAG, "setupViews: >>>=== " + color2 + " ==== " + color);
        // selectedColor receives the target colour and unselectedColor the colour of every other
        // cell, because setupGrid passes them in that order.
        ColorToggleView.selectedColor = color;
        ColorToggleView.unselectedColor = color2;

        // Tạo lại layout tùy theo level
        gridLayout.removeAllViews();
        // Column and row counts are set before any addView, so GridLayout places the children row
        // by row in the same order as their indexes.
        gridLayout.setColumnCount(gridSize);
        gridLayout.setRowCount(gridSize);
        int columns = gridLayout.getColumnCount();
        int rows = gridLayout.getRowCount();
        gridCells = new ColorToggleView[columns * rows];
        // Thêm các ô bằng tay
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                ColorToggleView cell = new ColorToggleView(this);
                int index = row * columns + col;
                // Only the cell whose index equals the target is chosen. For example, on a 3×3
                // grid target 5 is row 1, column 2.
                cell.setChoose(target == index);
                cell.setOnToggledListener(this);
                gridCells[index] = cell;
                gridLayout.addView(cell);
                if (target == index) {
                    this.selectedIndex = target;
                }
            }
        }

    }

    /**
     * Packs the two players and the role into one bundle. onCreate reads each key back, and
     * fightingType is restored with valueOf on the enum name.
     */
    public static void start(Context context, GamerNode gamerNode, String uid, Gamer currentGamer,
        FightingType type) {
        Intent intent = new Intent(context, FightingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("gamer_node_key", gamerNode);
        bundle.putParcelable("current_gamer", currentGamer);
        bundle.putString("fighting_type", type.name());
        bundle.putString("uid_key", uid);
        intent.putExtra("bundle_fighting", bundle);
        // NEW_TASK lets a caller that holds only an application or service context start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null winner still shows the result layout, with no icons updated. Values other than 1, 0
     * and -1 (such as the -2 of a round in play) hide it again and schedule nothing. Otherwise the
     * play-again panel appears 7 s later.
     */
    private void handleResultSnapshot(DataSnapshot dataSnapshot) {
        Integer winner = dataSnapshot.getValue(Integer.class);
        resultLayout.setVisibility(View.VISIBLE);
        if (winner != null) {
            updateResultIcons(winner);
            if (winner == Fighter.WIN) {
                showWinResult();
            } else if (winner == Fighter.LOST) {
                showLoseResult();
            } else if (winner == Fighter.DRAW) {
                showDrawResult();
            } else {
                resultLayout.setVisibility(View.GONE);
                return;
            }
        }
        new Handler().postDelayed(this::showPlayAgain, 7000);
    }

    /**
     * Win shows only the face picture. Lost shows the state and feeling pictures. Any other value
     * shows only the feeling picture, which is the draw case when reached from
     * handleResultSnapshot.
     */
    private void updateResultIcons(int winner) {
        boolean isWin = winner == Fighter.WIN;
        resultFaceImage.setVisibility(isWin ? View.VISIBLE : View.GONE);
        resultStateImage.setVisibility(isWin ? View.GONE : winner == Fighter.LOST ? View.VISIBLE : View.GONE);
        resultFeelingImage.setVisibility(isWin ? View.GONE : View.VISIBLE);
    }

    /**
     * The old timer is always cancelled first, so a restart never leaves two clocks running for
     * the same side. No new timer is created once that side has finished.
     */
    private void startCountdown(long millis,
        FighterCountDownTimer.Fighter fighter) {
        if (fighter == FighterCountDownTimer.Fighter.FIGHTER_CURRENT) {
            cancelCountdown(fighter);
            if (gameFinished) {
                return;
            }
            selfTimer = new FighterCountDownTimer(millis, 1000L);
            selfTimer.setFighter(fighter);
            selfTimer.setTimerListener(this);
            selfTimer.start();
        } else {
            cancelCountdown(fighter);
            if (competitorFinished) {
                return;
            }
            competitorTimer = new FighterCountDownTimer(millis,
                1000L);
            competitorTimer.setFighter(fighter);
            competitorTimer.setTimerListener(this);
            competitorTimer.start();
        }

    }

    /**
     * Stops the clock selected by the tag. The replaced timer object itself is left in the field.
     */
    private void cancelCountdown(FighterCountDownTimer.Fighter fighter) {
        if (fighter == FighterCountDownTimer.Fighter.FIGHTER_CURRENT) {
            selfTimer.cancel();
        } else {
            competitorTimer.cancel();
        }
    }

    public App getApp() {
        return (App) getApplication();
    }

    /**
     * Each load returns the id that play later uses. The win, lose and draw results use
     * MediaPlayer instead of these ids.
     */
    private void loadSounds() {
        correctSoundId = soundPool.load(this, R.raw.correct, 1);
        wrongSoundId = soundPool.load(this, R.raw.incorrect2, 1);
        tickSoundId = soundPool.load(this, R.raw.time1, 1);
        gameOverSoundId = soundPool.load(this, R.raw.gameover2, 1);
        winSoundId = soundPool.load(this, R.raw.win_effect, 1);
        loseSoundId = soundPool.load(this, R.raw.lost_effect, 1);
        drawSoundId = soundPool.load(this, R.raw.draw_effect, 1);
    }

    /**
     * Fades the time-penalty label in, then fades it out from the first animation's end callback,
     * and hides the label only after the fade-out finishes.
     */
    private void showReduceTimeAnimation() {
        reduceTimeText.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation fadeOut = AnimationUtils.loadAnimation(
                    FightingActivity.this, R.anim.anim_fade_out);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        reduceTimeText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                reduceTimeText.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        reduceTimeText.startAnimation(fadeIn);
    }

    /**
     * Every child is cast to ColorToggleView, so the grid must hold nothing but cells built by
     * start.
     */
    private void lockGrid() {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            ColorToggleView cell = (ColorToggleView) gridLayout.getChildAt(i);
            cell.setTouchable(false);
        }
    }

    private void unlockGrid() {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            ColorToggleView cell = (ColorToggleView) gridLayout.getChildAt(i);
            cell.setTouchable(true);
        }
    }

    private void hideYourProgress() {
        yourProgressBar.setVisibility(View.GONE);
    }

    private void hideCompetitorProgress() {
        competitorProgressBar.setVisibility(View.GONE);
    }

    /**
     * The timer reports whole seconds. The current side also updates timeLeftMillis from it, and
     * the competitor side only updates its label.
     */
    @Override
    public void onTick(long secondsUntilFinished, FighterCountDownTimer.Fighter fighter) {
        Log.e(TAG, "onTick: >>> " + fighter + " --- " + secondsUntilFinished);
        if (fighter == FighterCountDownTimer.Fighter.FIGHTER_CURRENT) {
            // A miss is charged against this rounded value. A tick of 9 gives 9000, and a miss
            // then leaves 7000.
            timeLeftMillis = secondsUntilFinished * 1000;
            timeText.setText(String.valueOf(secondsUntilFinished));
            // From 7 seconds down to 0, each tick plays the tick sound.
            if (secondsUntilFinished <= 7 && secondsUntilFinished >= 0) {
                soundPool.play(tickSoundId, 1f, 1f, 1, 0, 1f);
            }
        } else {
            competitorTimeText.setText(String.valueOf(secondsUntilFinished));
        }
    }

    /**
     * Only this player's finish is written to the database. For the competitor's clock, just the
     * label is zeroed, and its finish flag comes from the competitor's node.
     */
    @Override
    public void onFinish(FighterCountDownTimer.Fighter fighter) {
        if (fighter == FighterCountDownTimer.Fighter.FIGHTER_CURRENT) {
            gameFinished = true;
            // Writes only the finishGame child of this player's node, so the score and other
            // fields already there stay in place.
            database.child("fighting_room").child(roomKey).child(opponentUid).child("finishGame").setValue(true);
            lockGrid();
            soundPool.play(gameOverSoundId, 1f, 1f, 1, 0, 1f);
            timeText.setText("0");
        } else {
            competitorTimeText.setText("0");
        }
    }

    /**
     * A touch on the chosen cell counts as a hit whatever isOn is. Any other cell counts as a
     * miss.
     */
    @Override
    public void onToggled(ColorToggleView view, boolean isOn) {
        if (view.isChosen()) {
            soundPool.play(correctSoundId, 1f, 1f, 1, 0, 1f);
            // The clock stops on a hit because the next target, once it arrives through the level
            // and target nodes, restarts both clocks in start.
            cancelCountdown(FighterCountDownTimer.Fighter.FIGHTER_CURRENT);
            score++;
            level++;
            // The next grid size comes from ColorToggleView.levelForScore of the new level. At
            // level 3, a hit writes FightingLevel(4, levelForScore(4)), which makes the inviter's
            // device send the next target.
            levelRef.setValue(new FightingLevel(level, ColorToggleView.levelForScore(level)));

            // The full node is replaced with 20000 ms remaining, which the competitor's time
            // listener accepts and uses to restart its view of this player's clock at 20 s.
            Fighter fighter = new Fighter(score, wrongCount,
                20000L,
                false, Fighter.NOT_DEFINED, false);
            database.child("fighting_room").child(roomKey).child(opponentUid).setValue(fighter);
            scoreText.setText(String.valueOf(score));
            lockGrid();
        } else {
            wrongCount++;
            soundPool.play(wrongSoundId, 1f, 1f, 1, 0, 1f);
            // Each miss costs 2000 ms. The reduced value is sent so the other device restarts its
            // competitor clock from the same point.
            timeLeftMillis -= 2000;
            showReduceTimeAnimation();
            Fighter fighter = new Fighter(score, wrongCount, timeLeftMillis,
                false, Fighter.NOT_DEFINED, false);
            database.child("fighting_room").child(roomKey).child(opponentUid).setValue(fighter);
            // If the time drops below zero, no restart happens and the running timer counts on to
            // its own finish. The negative value written is ignored by the other device.
            if (timeLeftMillis < 0) {
                return;
            }
            startCountdown(timeLeftMillis,
                FighterCountDownTimer.Fighter.FIGHTER_CURRENT);
        }

    }

    /**
     * Sets local state back to level 1, a 2×2 grid and score 0, and rewrites both players' nodes
     * with 21000 ms, a value the time listeners ignore.
     */
    private void resetGame() {
        hideResultPanels();
        level = 1;
        gridSize = 2;
        score = 0;
        gameFinished = false;
        resetWrongCount();
        // level is 1 at this point, so both score labels show 0.
        scoreText.setText(String.valueOf(level - 1));
        competitorScoreText.setText(String.valueOf(level - 1));
        database.child("fighting_room").child(roomKey).child(opponentUid)
            .setValue(new Fighter(0, 0, 21000L, false, Fighter.NOT_DEFINED, false));
        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
            .setValue(new Fighter(0, 0, 21000L, false, Fighter.NOT_DEFINED, false));

    }

    private void hideResultPanels() {
        resultLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);

    }

    private void stopMusic() {
        // The field is nulled after stopping and releasing, so repeated calls are harmless.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playMusic(int soundId) {
        // MediaPlayer.create returns null when the resource cannot be prepared, so the null check
        // guards start. The track loops until stopMusic, which also ends any track before it.
        stopMusic();
        mediaPlayer = MediaPlayer.create(this, soundId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Start wires the round and registers every listener. Play-again clears the result effects and
     * raises this player's rematch flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStartFighting:
                startButton.setVisibility(View.GONE);
                waitingLayout.setVisibility(View.VISIBLE);

                // The inviter records the acceptance, removes the pending invite, and seeds the
                // room: 21000 ms fighters, a -1 target and level 0. None of these are acted on by
                // the listeners.
                if (fightingType == FightingType.FIGHT_AS_INVITER) {
                    database.child("gamers").child(gamerNode.getUid()).child("acceptedList")
                        .child(opponentUid).setValue(currentGamer);
                    database.child("gamers").child(opponentUid).child("inviteList")
                        .child(gamerNode.getUid()).removeValue();
                    // The accepted side builds the key in the opposite order. Both devices reach
                    // the same room when each one's gamerNode uid is the other's opponentUid.
                    roomKey = gamerNode.getUid() + "_" + opponentUid;
                    database.child("fighting_room").child(roomKey).child(
                        opponentUid)
                        .setValue(new Fighter(0, 0, 20 * 1000 + 1000,
                            false, Fighter.NOT_DEFINED, false));

                    database.child("fighting_room").child(roomKey).child(
                        gamerNode.getUid())
                        .setValue(new Fighter(0, 0, 20 * 1000 + 1000,
                            false, Fighter.NOT_DEFINED, false));

                    database.child("fighting_room").child(roomKey)
                        .child("random_for_fighting")
                        .setValue(new FightingGameInfo(-1, -1, -1));

                    database.child("fighting_room").child(roomKey)
                        .child("fighting_level").setValue(new FightingLevel(0, 2));
                    // Room references must exist before any listener is attached, and the roomKey
                    // assignment must come before this call.
                    initRoomRefs();

                    setUpInviterListeners();

                } else if (fightingType == FightingType.FIGHT_AS_ACCEPTED) {
                    database.child("gamers").child(opponentUid).child("acceptedList")
                        .child(gamerNode.getUid()).removeValue();
                    roomKey = opponentUid + "_" + gamerNode.getUid();
                    // Setting level 1 is the accepted player's signal. Through the inviter's level
                    // listener it produces the first target of the match.
                    resetRoomForRematch();
                    initRoomRefs();

                    setUpAcceptedListeners();
                }
                // Builds the shared listeners and prepares the rematch reference. attachListeners,
                // which registers scoreListener, must come last.
                setUpResultListeners();
                prepareStartAgainRef();
                listenStartAgain();
                attachListeners();
                break;
            case R.id.btnFightingAgain:
                stopResultEffects();
                stopMusic();
                thunderActive = false;
                resultLayout.setVisibility(View.GONE);
                playAgainPanel.setVisibility(View.GONE);
                waitingLayout.setVisibility(View.VISIBLE);
                // Writes this player's rematch flag. The other device sees it through its
                // startAgain listener and resets if its own flag is already set.
                database.child("fighting_room").child(roomKey).child(opponentUid).child("startAgain")
                    .setValue(true);
                startAgainReady = true;
                // If the other player asked first, the reset runs here, because no further change
                // to their flag will arrive to trigger the listener.
                if (opponentStartAgain) {
                    resetGame();
                    resetRoomForRematch();
                }
                break;
        }

    }

    /**
     * Builds the two listeners both roles share: one mirrors this player's own node, and one
     * watches the other player's rematch flag.
     */
    private void setUpResultListeners() {
        scoreListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Fighter fighter = dataSnapshot.getValue(Fighter.class);
                score = fighter.getScore();
                scoreText.setText(String.valueOf(score));
                gameFinished = fighter.isFinishGame();
                // Reloading the flags from the node keeps the local play-again and finish state in
                // line with what the database holds after a reset.
                startAgainReady = fighter.isStartAgain();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        startAgainListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is unboxed straight into a boolean, so the flag's node is expected to
                // hold a boolean whenever this runs.
                opponentStartAgain = (Boolean) dataSnapshot.getValue();
                if (startAgainReady && opponentStartAgain) {
                    resetGame();
                    resetRoomForRematch();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Builds the accepted player's round listeners. They match the inviter's except that levels
     * are only stored here, never turned into targets.
     */
    private void setUpAcceptedListeners() {
        gameInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FightingGameInfo gameInfo = dataSnapshot.getValue(FightingGameInfo.class);
                // Skips a missing node as well as the -1 placeholder, so the grid appears only
                // once the inviter has sent a real target.
                if (gameInfo == null || gameInfo.getTargetPos() < 0) {
                    return;
                }
                Log.e(TAG,
                    "setUpAcceptedFirebaseListener : onDataChange: >>>" + gameInfo.toString());
                setupGrid(gameInfo.getTargetPos(), gameInfo.getTargetColor(), gameInfo.getColor());
                waitingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        competitorScoreListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Fighter fighter = dataSnapshot.getValue(Fighter.class);
                competitorScoreText.setText(String.valueOf(fighter.getScore()));
                competitorFinished = fighter.isFinishGame();
                opponentStartAgain = fighter.isStartAgain();
                competitorScore = fighter.getScore();
                if (gameFinished && competitorFinished) {
                    if (score > competitorScore) {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.WIN);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.LOST);
                    } else if (score < competitorScore) {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.LOST);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.WIN);
                    } else {
                        database.child("fighting_room").child(roomKey).child(opponentUid)
                            .child("winner").setValue(Fighter.DRAW);
                        database.child("fighting_room").child(roomKey).child(gamerNode.getUid())
                            .child("winner").setValue(Fighter.DRAW);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        competitorTimeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long competitorTimeLeftMillis = dataSnapshot.getValue(Long.class);
                if (competitorTimeLeftMillis > 20 * 1000 || competitorTimeLeftMillis < 0) {
                    return;
                }
                competitorTimeText.setText(String.valueOf(competitorTimeLeftMillis / 1000));
                startCountdown(competitorTimeLeftMillis,
                    FighterCountDownTimer.Fighter.FIGHTER_COMPETIOR);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Keeps level and gridSize in line with the room so local hit increments start from the
        // shared value. The inviter's device is the one that sends targets.
        levelListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FightingLevel fightingLevel = dataSnapshot.getValue(FightingLevel.class);
                level = fightingLevel.getLevel();
                gridSize = fightingLevel.getCount();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        resultListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                handleResultSnapshot(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Fills in this player's best score and avatar from App, then subscribes to the competitor's
     * profile under gamers/<gamerNode uid> for their best score and picture.
     */
    private void initPlayerViews() {
        // Hiển thị best score và avatar của người dùng
        new com.b.a.a.c(bestScoreText, accountImage)
            .a(0.0f, 90.0f);
        new com.b.a.a.c(competitorBestScoreText, competitorAccountImage)
            .a(0.0f, 90.0f);
        String currentBestScore = String.valueOf(getApp().bestScore.get());
        bestScoreText.setText(currentBestScore);
        String avatar = getApp().avatar.get();
        // The own progress bar is hidden only when an avatar is stored. With an empty avatar it
        // stays visible.
        if (!avatar.isEmpty()) {
            ImageLoader.load(this, avatar, accountImage);
            hideYourProgress();
        }
        // Lắng nghe dữ liệu đối thủ
        gamerListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Gamer gamer = dataSnapshot.getValue(Gamer.class);
                Log.e(TAG, "onDataChange: >>>>>>>" + gamer.getName());
                hideCompetitorProgress();
                competitorBestScoreText.setText(String.valueOf(gamer.getScore()));
                ImageLoader.load(getApplicationContext(), gamer.getAvatar(),
                    competitorAccountImage);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // This profile listener is attached in onCreate, before any room exists, so it is the one
        // reference onDestroy may find set without Start having been pressed.
        gamerRef = database.child("gamers").child(gamerNode.getUid());
        gamerRef.addValueEventListener(gamerListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database root is taken before super.onCreate. Every later path is built from this
        // reference.
        database = FirebaseDatabase.getInstance().getReference();
        // Khi Activity được tạo
        // Nhận dữ liệu intent nếu có
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fighting);
        // Reads the bundle packed by the static start method. Other code depends on opponentUid,
        // fightingType and gamerNode all being set here.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_fighting");
            opponentUid = bundle.getString("uid_key");
            fightingType = FightingType.valueOf(bundle.getString("fighting_type"));
            currentGamer = bundle.getParcelable("current_gamer");
            gamerNode = bundle.getParcelable("gamer_node_key");
        }

        // Tags and wires the initial timers so their callbacks land in the right branch, should
        // they ever run before startCountdown replaces them.
        selfTimer.setTimerListener(this);
        selfTimer.setFighter(FighterCountDownTimer.Fighter.FIGHTER_CURRENT);
        competitorTimer.setTimerListener(this);
        competitorTimer.setFighter(FighterCountDownTimer.Fighter.FIGHTER_COMPETIOR);
        bindViews();
        loadSounds();
        resetWrongCount();
        initPlayerViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: >>>");
        // The clocks stop with the screen, so no finish is written for a round left behind.
        selfTimer.cancel();
        competitorTimer.cancel();
        soundPool.release();
        // Listeners are removed only from references that were created, and then both sets of
        // fields are cleared.
        if (gamerRef != null) gamerRef.removeEventListener(gamerListener);
        if (randomRef != null) randomRef.removeEventListener(gameInfoListener);
        if (competitorScoreRef != null) competitorScoreRef.removeEventListener(competitorScoreListener);
        if (levelRef != null) levelRef.removeEventListener(levelListener);
        if (competitorTimeRef != null) competitorTimeRef.removeEventListener(competitorTimeListener);
        if (winnerRef != null) winnerRef.removeEventListener(resultListener);
        if (startAgainRef != null) startAgainRef.removeEventListener(startAgainListener);
        if (roomRef != null) roomRef.removeEventListener(scoreListener);

        gamerListener = null;
        gameInfoListener = null;
        competitorScoreListener = null;
        levelListener = null;
        competitorTimeListener = null;
        resultListener = null;
        startAgainListener = null;
        scoreListener = null;

        gamerRef = null;
        randomRef = null;
        competitorScoreRef = null;
        levelRef = null;
        competitorTimeRef = null;
        winnerRef = null;
        startAgainRef = null;
        roomRef = null;
    }

    /**
     * Music stops when the screen is hidden. Timers, animations and database listeners keep
     * running until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Khi Activity bị ẩn
        stopMusic();
    }

    /**
     * Sets the draw picture and builds the effect object, then plays the draw track on a loop.
     */
    private void showDrawResult() {
        // Hiển thị mặt hoà
        resultFeelingImage.setImageResource(R.drawable.img_result_draw);
        confettiEffect = new d(this, 100,
            R.drawable.animated_confetti, 5000L) // Tạo hiệu ứng confetti rơi
            .a(0.1f, 0.25f)
            .b(90f, 180f)
            .a(0, 360);
        // The call a(viewFighting, 100) waits until the result view has been laid out, and the
        // one-shot listener removes itself after it runs.
        View viewFighting = findViewById(R.id.view_fighting_result);
        viewFighting.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                confettiEffect.a(viewFighting, 100);
                viewFighting.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        playMusic(R.raw.draw_effect);
    }

    /**
     * Picks the sad picture for this player's side and starts the repeating thunder animation,
     * which also begins the loss track.
     */
    private void showLoseResult() {
        // Hiển thị mặt thua
        resultStateImage.setImageResource(R.drawable.thunder);
        if (fightingType == FightingType.FIGHT_AS_INVITER) {
            resultFeelingImage.setImageResource(R.drawable.sad_jerry);
        } else {
            resultFeelingImage.setImageResource(R.drawable.sad_tom);
        }
        startThunderAnimation();

    }

    /**
     * Loops the thunder animation: it shows the picture while playing, hides it at the end, and
     * tries again two seconds later. The loop ends once thunderActive is false.
     */
    private void startThunderAnimation() {
        thunderActive = true;
        thunderAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_thunder);
        thunderAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resultStateImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultStateImage.setVisibility(View.GONE);
                // Trigger the next animation after a delay if needed
                new Handler().postDelayed(() -> restartAnimation(), 2000); // wait for 2 seconds
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            private void restartAnimation() {
                // The delayed restart checks the flag, so setting thunderActive to false ends the
                // loop at the next two-second gap.
                if (thunderActive) {
                    resultStateImage.startAnimation(thunderAnimation);
                }
            }


        });
        resultStateImage.startAnimation(thunderAnimation);
        playMusic(R.raw.lost_effect);
    }

    /**
     * Clears the thunder animation and, if an effect object exists, calls its a(). thunderActive
     * itself is cleared by the play-again click.
     */
    private void stopResultEffects() {
        if (confettiEffect != null) {
            confettiEffect.a();
        }
        // Stop animations or effects here
        resultStateImage.clearAnimation();
        if (thunderAnimation != null) {
            thunderAnimation.cancel();
            thunderAnimation.reset();
        }
    }

    /**
     * Picks the winning face for this player's side, builds the effect object, and waits for the
     * result view's layout before starting it, then loops the win track.
     */
    private void showWinResult() {
        // Hiển thị mặt thắng
        if (fightingType == FightingType.FIGHT_AS_INVITER) {
            resultFaceImage.setImageResource(R.drawable.win_jerry);
        } else {
            resultFaceImage.setImageResource(R.drawable.win_tom);
        }
        confettiEffect = new d(this, 100,
            R.drawable.star_pink, 2000L, R.id.background_hook)
            .a(0.1f, 0.25f)
            .a(0, 360)
            .b(120f);

        View viewFighting = findViewById(R.id.view_fighting_result);
        viewFighting.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                confettiEffect.a(viewFighting, 100);
                viewFighting.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        playMusic(R.raw.win_effect);
    }
}
