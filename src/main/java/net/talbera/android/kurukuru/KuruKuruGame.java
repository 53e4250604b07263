/*
 * AppLoop subclass that builds each scene from a numeric id and applies saved settings at
 * start-up. onInit reads the save data and sets the music and effect volumes from it. The first
 * scene comes from pushing id 0 (SplashScreen) onto sceneStack. onLoadScene always does this, and
 * onInit does it again when the instance was restored. onResume writes a fixed value into record 0
 * of the preferences each time the game resumes.
 */
package net.talbera.android.kurukuru;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.GameException;
import net.talbera.android.game.GameScene;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.kurukuru.screen.CreditScreen;
import net.talbera.android.kurukuru.screen.GameScreen;
import net.talbera.android.kurukuru.screen.GameSelectScreen;
import net.talbera.android.kurukuru.screen.RankingScene;
import net.talbera.android.kurukuru.screen.SettingsMenu;
import net.talbera.android.kurukuru.screen.SplashScreen;
import net.talbera.android.kurukuru.screen.StageSelectScene;
import net.talbera.android.kurukuru.screen.TitleScene;
import net.talbera.android.kurukuru.screen.HelpScreen;

public class KuruKuruGame extends AppLoop
{
	public KuruKuruGame(GameSurfaceView view)
	{
		super(view);
	}

	@Override
	public GameScene createScene(int sceneId)
	{
		// Ids 0 to 8 each map to one new scene instance, so each push builds a fresh scene; any
		// other id yields null.
		switch (sceneId)
		{
			case 0:  
				return new SplashScreen();
			case 1:  
				return new CreditScreen();
			case 2:  
				return new TitleScene();
			case 3:
				return new SettingsMenu();
			case 4:  
				return new GameSelectScreen();
			case 5:  
				return new GameScreen();
			case 6:  
				return new RankingScene();
			case 7:  
				return new StageSelectScene();
			case 8:  
				return new HelpScreen(); 
			default: 
				return null;
		}
	}
	
	@Override
	public void onClear()
	{
	}

	@Override
	public void onInit()
	{   
		// The save data is loaded first, so the volume reads below see the stored records.
		loadSaveData();
		appView.setVibrationFlag(false);
		// The volumes Settings saved (dat0 records 5 and 6, volume / 10).
		BaseActivity activity = (BaseActivity) appView.context;
		// A stored value of 7, for example, gives a player volume of 70.
		activity.bgmPlayer.setVolume(activity.preferences.readRecordInt(0, 5) * 10);
		activity.sePlayer.setVolume(activity.preferences.readRecordInt(0, 6) * 10);
		
		// sceneStack.push(0) runs here only when the instance was restored.
		// onLoadScene runs it every time.
		if (instanceRestored)
		{
	    	sceneStack.push(0);
		}
	} 

    @Override
    public void onResume()
    {
		try
		{
			// Assumes appView.context is a BaseActivity. A ClassCastException is not caught by the
			// GameException handler.
			BaseActivity gameActivity = (BaseActivity) appView.context;
			// Field 11 of record 0 is set to 15 on every resume, whatever it held before.
			gameActivity.preferences.writeRecordInt(0, 11, 15); 
		}
		catch (GameException e)
		{
		}
    }
	
	@Override
	public void onLoadAssets()
	{

	}

	@Override
	public void onLoadResources()
	{
		
	}

	@Override
	public void onLoadScene()
	{
		sceneStack.push(0);
	}
}
