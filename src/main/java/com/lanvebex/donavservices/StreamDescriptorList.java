/*
 * Splits a colon-separated list of descriptor texts, parses each with StreamDescriptor and keeps
 * at most one authoring, one linkable and one visualization descriptor; a later one of the same
 * kind replaces an earlier one.
 */
package com.lanvebex.donavservices;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class StreamDescriptorList
{
	private StreamDescriptor _authoringSD = null;
	private StreamDescriptor _linkableSD = null;
	private StreamDescriptor _visuSD = null;

	public StreamDescriptorList(String streamDescriptorList) throws MatrixException
	{
		List<String> list = StringList.asList(streamDescriptorList.split("\\:"));
		StreamDescriptor streamDescriptor;

		for(String sdText : list)
		{
			if(sdText == null || sdText.isEmpty())
			{
				continue;
			}
			try
			{
				streamDescriptor = new StreamDescriptor(sdText);

				// Format 1 without a role is authoring, format 1 with a role is linkable, format 2
				// without a role is visualization; anything else is dropped.
				if(streamDescriptor.getFormat() == 1 && streamDescriptor.getRole().equalsIgnoreCase(""))
				{
					_authoringSD = streamDescriptor;
				} else if(streamDescriptor.getFormat() == 1 && !streamDescriptor.getRole().equalsIgnoreCase(""))
				{
					_linkableSD = streamDescriptor;
				} else if(streamDescriptor.getFormat() == 2 && streamDescriptor.getRole().equalsIgnoreCase(""))
				{
					_visuSD = streamDescriptor;
				}

			} catch(MatrixException e)
			{
				e.printStackTrace();
				// A parse failure is printed and rethrown, so one bad entry aborts the whole list.
				throw e;
			}

		}
	}

	public StreamDescriptor getMasterSD()
	{
		// Authoring wins; with neither present the result is null.
		return _authoringSD != null ? _authoringSD : _linkableSD;
	}

	public StreamDescriptor getLinkableSD()
	{
		return _linkableSD;
	}

	public StreamDescriptor getVisuSD() {return _visuSD;}
}
