/**
 * Actor starting at state -1, alive only once state leaves -1.
 */
public final class Initializer extends ActorSprites {	 
	
	public Initializer(GameCanvas game) {
		super(game);		
		 state = -1;
		 action2 = 1;		 
	}
	
	public final boolean isAlive() {
		return state != -1;
	}
}
