package nav.sdk;

/**
 * Generates Fibonacci numbers in decreasing order, starting from the first one that is not
 * below a given maximum and stepping back down to 1.
 */
class FibonacciSequence
{
	/**
	 * Starting both values at 1 makes the numbers 1, 1, 2, 3, 5, and so on.
	 */
	private int previousNumber = 1;
    private int currentNumber = 1;

	/**
	 * This function is being used to determine whether or not the current iterator has reached its end. 
	 * @return True on end-of-list, false otherwise.
	 */
    public boolean isDone() {
		// Any maxNumber of 1 or less leaves the sequence done at once.
		if (currentNumber <= 1) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Steps back to the previous number of the sequence and returns it.
     */
    public int next()
    {
        // The new previous is current minus previous, which is the number two steps back.
        previousNumber = currentNumber - previousNumber;
        currentNumber -= previousNumber;
        return currentNumber;
    }

	/**
	 * Constructor - Generates a sequence up to the given maximum number and makes it "addressable" using iterator methods.
	 * @param maxNumber The maximal number to stop the generation.
	 */
    public FibonacciSequence(int maxNumber)
    {
        // For maxNumber 10 this stops at current 13 and previous 8. next() then yields 8, 5, 3, 2,
        // 1, so the stop value itself is never returned.
        while (currentNumber < maxNumber) {
            currentNumber += previousNumber;
            previousNumber = currentNumber - previousNumber;
		}
    }
}
