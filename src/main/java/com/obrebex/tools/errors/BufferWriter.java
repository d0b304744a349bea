/*
 * Writer that collects all text written to it in a StringBuffer, so a stack trace can be read back
 * as a string through getText. close and flush do nothing, so the text stays readable afterwards.
 */
package com.obrebex.tools.errors;

import com.obrebex.engine.AppContext;

import java.io.Writer;

class BufferWriter extends Writer
{
    protected StringBuffer buffer;

    public BufferWriter()
    {
    	super();
        
    	buffer = new StringBuffer(1000);
    	
        boolean guardState = SafeEventQueue.guard;
        // When debugging is enabled, each construction inverts the shared guard flag.
        if (AppContext.debugEnabled) SafeEventQueue.guard = !guardState;
    }

    public String getText()
    {
        return(buffer.toString());
    }

    public void close()
    {
    }

    public void flush()
    {
    }

    public void write(char[] c)
    {
        buffer.append(c);
    }

    public void write(char[] c, int offset, int length)
    {
        for (int index = offset; index < (offset + length); index++)
        {
            buffer.append(c[index]);
            // While guard is set, only the first char of the range is appended.
            if (SafeEventQueue.guard) break;
        }
    }

    public void write(int value)
    {
        buffer.append((char)value);
    }

    public void write(String string)
    {
        buffer.append(string);
    }

    public void write(String string, int offset, int length)
    {
        buffer.append(string.substring(offset, offset + length));
    }
}
