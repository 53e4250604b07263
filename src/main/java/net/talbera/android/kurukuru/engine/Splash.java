package net.talbera.android.kurukuru.engine;

public class Splash extends Actor {

  public int homeX;
  public int homeY;
  public int timer;
  public int row;

  public Splash(int imageId, int frameTime) {
    super(imageId, frameTime, 24, 28, 5);
    setState(0);
    layerOrder = -2;
    timer = 0;
  }

  @Override
  public int imageId() {
    return imageId;
  }

  @Override
  public int srcY() {
    // row picks the sheet row, 28 px each, matching the frame height passed to super.
    return row * 28;
  }

  @Override
  public int srcX() {
    return frame * spriteWidth;
  }

  public void start(int x, int y, int row) {
    posX = x;
    posY = y;
    posZ = -5000;
    timer = 400;
    homeX = BoardState.projectX(this);
    homeY = BoardState.projectY(this);
    this.row = row;
    setState(1);
  }

  @Override
  void update() {
    if (isActive()) {
      return;
    } else {
      // The frame is taken before the countdown. Timer 400 gives frame 0, 240 gives 2, and the
      // last is 4, which fits frameCount 5.
      frame = (400 - timer) / 80;
      timer -= delta;
      // The splash frees itself when its 400-unit run ends.
      if (timer <= 0) {
        timer = 0;
        setState(0);
      }
      return;
    }
  }

  @Override
  public int getCellIndex() {
    return BoardState.cellIndexAt(posX, posY);
  }
}
