/**
 * Checks the hero against enemies and starts effects on contact, using the enemies array and
 * effects pool that GameCanvas shares. checkCollisions passes only Hero objects to search. search
 * builds the hero's box, skips enemies whose action is 1, and tests each remaining enemy box with
 * checkBoundsCollision. RuntimeExceptions thrown during the check are printed and then dropped.
 */
public final class PhysicsEngine {
	
	 public PhysicsEngine(GameCanvas game) {	 }
	 
	 final void checkCollisions(ActorSprites obj1) {
		    try {		    	
		    	if (obj1 instanceof Hero) {
			    	Hero hero = (Hero)obj1;
			    	search(hero);					     
		    	}
		       
		      } catch (RuntimeException e) {
		         e.printStackTrace();
		      }
		   }
	 final void search(Hero hero) {
		 // The box is [left, top, width, height], with posX as the horizontal centre and posY as
		 // the bottom. For example, posX 100, posY 200, width 20 and height 30 give [90, 170, 20,
		 // 30].
		 int[] bounds = new int[] {
				 hero.posX - (hero.boundWidth >> 1),
				 hero.posY - hero.boundHeight,
				 hero.boundWidth,
				 hero.boundHeight
		 };
		 if (!hero.isAlive()) {
	            return;
	        }
		 
		 for (int i = 0; i < GameCanvas.enemy.length; i++) {
			 if (GameCanvas.enemy[i].action == 1) {
				 continue;
			 }
			 int[] enemy = GameCanvas.enemy[i].getBounds();
			 boolean collide = checkBoundsCollision(bounds, enemy);
			 if (collide) {
				 int slot = GameCanvas.findFreeSlot(GameCanvas.effects);
				 if (slot != -1) {
					 GameCanvas.effects[slot].start(2,hero.posX, hero.posY );
					 hero.changeAction(4);
				 }

		          int slot2 = GameCanvas.findFreeSlot(GameCanvas.effects);
		          if(slot2 != -1) {
		            GameCanvas.effects[slot2].start(3, hero.posX-80,240 );		       
		          }	            
			 }
		 }
	 }

	private boolean checkBoundsCollision(int[] a, int[] b) {
		if (a == null || b == null) {
			return false;
		}
		// Because both tests use <=, boxes whose edges only touch still count as overlapping.
		boolean horizontalOverlap = a[0] <= b[0] + b[2] && a[0] + a[2] >= b[0];
		boolean verticalOverlap = a[1] <= b[1] + b[3] && a[1] + a[3] >= b[1];
		
		return horizontalOverlap && verticalOverlap;		
	}
	 
}
