/*
 * Android activity that sets the base activity's options, then hands it the game's save-state
 * object, the scene controller and an ad location id. setupGameView starts background music and
 * sound effects and clears the SoundPlayer silent flag.
 */
package net.talbera.android.kurukuru;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.game.SaveableState;
import net.talbera.android.game.SoundPlayer;

public class KuruKuruActivity extends BaseActivity
{ 
	@Override
	public void setupGameView() 
	{
		startBgm(R.raw.bgm00);
		startSe(15, R.raw.se00);
		SoundPlayer.silent = false; 
	}

    @Override
    public void onCreate(Bundle save)  
    {
    	// These options are set before super.onCreate(save), so they are already in place while
    	// the base onCreate runs.
    	setShowStartup(false);
    	setAdsEnabled(true);
    	setRequestedLanguage(-1);
    	setOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(save);
    }
    
	@Override
	public SaveableState createSaveState() 
	{
		return new KuruKuruSaveData();
	}

	@Override
	public AppLoop createSceneController(GameSurfaceView gameView) 
	{
		return new KuruKuruGame(gameView);
	}

	@Override
	public String getAdLocationId() 
	{
		return "13088";
	}

}
