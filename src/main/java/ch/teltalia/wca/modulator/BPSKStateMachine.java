/*
 * Tracks differential binary phase: each '0' flips between Phase0 and Phase180, any other
 * character keeps it, and the phase persists across calls.
 */
package ch.teltalia.wca.modulator;

public class BPSKStateMachine {

	private Phase _lastPhase = Phase.Phase0;

	public Phase next(char input) {
		boolean change = false;
		if (input=='0') {
			change = true;
		}
		Phase newPhase = _lastPhase;
		if (change) {
			if (_lastPhase==Phase.Phase0) newPhase = Phase.Phase180;
			else newPhase = Phase.Phase0;
			_lastPhase = newPhase;
		}
		return newPhase;
	}

}
