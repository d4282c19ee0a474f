package ch.teltalia.wca;

/**
 * Interface definition for a callback to be invoked when the frequency has changed.
 * 
 */
public interface FrequencyListener
{
	/**
	 * Set the new frequency.
	 * 
	 * @param frequency The new frequency.
	 */
	public void setFrequency(double frequency);
}
