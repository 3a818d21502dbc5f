/*
 * Wraps one mutable flag so several holders of the same instance can flip and read it; the
 * no-argument constructor leaves it false.
 */
package gst;

class BooleanHolder // 用來更改 canRunning 狀態的控制類別
{
	private boolean canRunning;
	
	BooleanHolder(boolean canRunning)
	{
		this.canRunning = canRunning;
	}
	
	BooleanHolder()
	{
		
	}
	
	void setTrue()
	{
		canRunning = true;
	}
	
	void setFalse()
	{
		canRunning = false;
	}
	
	boolean getValue()
	{
		return canRunning;
	}
}
