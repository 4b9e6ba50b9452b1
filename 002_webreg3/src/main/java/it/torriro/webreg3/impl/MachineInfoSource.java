package it.torriro.webreg3.impl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Base class for generating a machine ID.
 */
public abstract class MachineInfoSource
{
	private final int STATUS_PENDING = 0;
	private final int STATUS_OK = 1;
	private final int STATUS_ERROR = 2;
	
	private ExecutorService executor;
	
	protected void startExecutor()
	{
		executor = Executors.newFixedThreadPool(1);
	}
	
	protected void stopExecutor()
	{		
		executor.shutdown();
		executor = null;		
	}
	
	public abstract void writeInfo(OutputStream stream);

	protected List runCommand(String... args)
	{
		try
		{
			return readProcessOutput(Runtime.getRuntime().exec(args));
		}
		catch (Exception e)
		{
			return Collections.emptyList();
		}
	}
	
	protected List runCommand(String args)
	{
		try
		{
			return readProcessOutput(Runtime.getRuntime().exec(args));
		}
		catch (Exception e)
		{
			return Collections.emptyList();
		}
	}

	private List readProcessOutput(Process process) throws Exception
	{
		InputStream stream = process.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		AtomicInteger status = new AtomicInteger(STATUS_PENDING);			
		List lines = new ArrayList();
			
		executor.submit(new StreamReaderTask(this, reader, lines, status));
	 
		try
		{
		    process.getOutputStream().close();
		}
		catch (IOException e)
		{
		}
		process.waitFor();
	
		// Wait for the reader task to finish.
		synchronized (status)
		{
			while (status.get() == STATUS_PENDING)
			{
				status.wait();					
			}		
		}
		
		if (status.get() == STATUS_OK)
		{			
			return lines;
		}	
		
		return Collections.emptyList();
	}

	protected List readFileLines(String path)
	{
		try
		{
			List result = new ArrayList();
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
					result.add(line);
			}
			finally
			{
				reader.close();
			}
			return result;
		}
		catch (Exception e)
		{
			return Collections.emptyList();
		}
	}

	protected void writeLines(List lines, OutputStream stream)
	{
		String s = lastNonEmptyLine(lines);
		if (s != null)
		{
			try
			{
				stream.write(s.getBytes("UTF-8"));
			}
			catch (Exception e)
			{
			}
		}
	}
	
	protected String lastNonEmptyLine(List lines)
	{
		String result = null;
		if (lines.size() > 0)
		{				
			for (int i = lines.size() - 1 ; i >= 0 ; --i)
			{
				String line = ((String)lines.get(i)).trim();
				if (!"".equals(line))
				{
					result = line;
					return result;					
				}
			}
		}
		return result;
	}
}
