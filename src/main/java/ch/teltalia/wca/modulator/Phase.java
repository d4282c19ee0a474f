package ch.teltalia.wca.modulator;

public enum Phase {
	Phase0 (false,false),
	Phase90 (false,true),
	Phase180 (true,false),
	Phase270 (true,true);

	public final boolean I;
	public final boolean Q;

	Phase(boolean I, boolean Q) {
		this.I = I;
		this.Q = Q;
	}

}
