/*
 * Base for moving game actors, holding per-frame short tables, a shared static image array and an
 * Effect tied to the game. Callers set velocity and then apply it to the position each step, and
 * read the frame-end flag once per end.
 */
import javax.microedition.lcdui.Image;

// 所有活动实体（如玩家、敌人、道具等）的基类
public abstract class ActorSprites extends Entity
{
  short[][][] frames;	 // 下三个变量用于存储不同动作的帧信息
  short[][][] partsByFrame; // 被击打动作帧信息
  short[][][] spriteRects; // 攻击动作帧信息

  // 静态变量：存储图片帧信息
  static Image[] images;
  int action2;
	
	
  Effect trail = new Effect(game); // 动画控制器 新建一个效果实例，用于控制动画的播放
	
  public ActorSprites(GameCanvas game) {
    super(game);
  }

	 public final void applyVelocity() {
		 // Adds one step of velocity, so calling it every tick moves the actor linearly.
		 posX += velocityX;
		 posY += velocityY;
	 }

	 public final void setVelocity(int vx, int vy) {
		 velocityY = vy;
		 velocityX = vx;
	 }

	 // 正数返回0，负数返回1，零返回-1
	 public static int directionOf(int value) {
		 if (value > 0) {
			 return 0;
		 }
		 if (value < 0) {
			 return 1;
		 }
		 return -1;
	 }

	 // 读取并清除标志
	 public final boolean consumeFrameEnd() {
		 // Clearing after reading means each frame end is reported to a single caller only once.
		 boolean result = this.frameEnded;
		 this.frameEnded = false;
		 return result;
	 }

	 public boolean isAlive() {
		 // Action value 4 means not alive; every other value counts as alive.
		 return action2 != 4;
	 }

}
