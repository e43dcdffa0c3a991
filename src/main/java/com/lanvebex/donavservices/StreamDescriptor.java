/*
 * Parses one stream descriptor text of the form SDv<version>(<comma-separated values>) into fields
 * exposed by getters and toString. The constructor checks the prefix and parentheses, reads the
 * format from the first value and, for format 1, picks the field layout by version, stripping
 * single quotes with unquote. Text failing the prefix or parenthesis check keeps every field at
 * its default without an exception.
 */
package com.lanvebex.donavservices;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamDescriptor
{
	private static final Logger _log = LoggerFactory.getLogger(StreamDescriptor.class);

	private int version;
	private int format;
	private String role = "";
	private String typeLate = "";
	private String watermarkstamp = "";
	private String synchrostamp = "";
	private String persistencyType = "";
	private String filename = "";

	public StreamDescriptor(String streamDescriptor) throws MatrixException
	{
		_log.debug("=========StreamDescriptor: {}", streamDescriptor);
		int ib = streamDescriptor.indexOf('(');
		int ie = streamDescriptor.lastIndexOf(')');

		if((streamDescriptor.length() > 3 && ib != -1) && ie != -1 && "SDv".equalsIgnoreCase(streamDescriptor.substring(0, 3)))
		{
			String[] values = streamDescriptor.substring(ib + 1, ie).split(",");

			boolean isValid = false;
			// The version is the text between "SDv" and the first '(', so "SDv2('1',...)" gives 2.
			version = Integer.parseInt(streamDescriptor.substring(3, ib));
			// Fewer than four values, or a format-1 version other than 0, 1 or 2, leaves isValid
			// false and ends in the exception below.
			if(values.length >= 4)
			{
				format = Integer.parseInt(unquote(values[0]));
				if(format == 1)
				{
					role = unquote(values[1]);
					typeLate = unquote(values[2]);
					watermarkstamp = unquote(values[3]);

					switch(version)
					{
					case 0:
						// Version 0 has no separate persistency value, so the type value serves as
						// it; exactly four values are required.
						persistencyType = typeLate;
						if(values.length == 4)
						{
							isValid = true;
						}
						break;
					case 1:
						if(values.length == 6)
						{
							persistencyType = unquote(values[4]);
							filename = unquote(values[5]);
							isValid = true;
						}
						break;
					case 2:
						if(values.length == 7)
						{
							synchrostamp = unquote(values[4]);
							persistencyType = unquote(values[5]);
							filename = unquote(values[6]);
							isValid = true;
						} else if(values.length >= 7)
						{
							// The file name contains commas: keep everything after the sixth comma as one value
							_log.debug("Length of values: {}", values.length);
							// With limit 7 the tail stays whole: "'1','r','t','w','s','p','a,b'"
							// splits into eight plain parts but seven limited ones, and unquote
							// turns the last into a,b.
							String[] newValues = streamDescriptor.substring(ib + 1, ie).split(",", 7);
							_log.debug("Length of values1: {}", newValues.length);
							synchrostamp = unquote(newValues[4]);
							persistencyType = unquote(newValues[5]);
							filename = unquote(newValues[6]);
							_log.debug("filename: {}", filename);
							isValid = true;
						}
						break;
					}
				} else
				{
					// Other formats only need four values; role and the remaining strings stay
					// empty, which StreamDescriptorList uses when classifying.
					isValid = true;
				}
			}

			if(!isValid)
			{
				throw new MatrixException("Invalid Stream Descriptor format.");
			}
		}
	}

	public int getFormat()
	{
		return format;
	}

	public String getTypeLate()
	{
		return typeLate;
	}

	public String getPersistencyType()
	{
		return persistencyType;
	}

	public String getFileName()
	{
		return filename;
	}

	private String unquote(String in)
	{
		// Quotes are removed only when a value both starts and ends with a single quote.
		return in.startsWith("'") && in.endsWith("'") ? in.substring(1, in.length() - 1) : in;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(250);
		buf.append('[');
		buf.append("version:").append(version).append(", ");
		buf.append("format:").append(format).append(", ");
		buf.append("role:").append(role).append(", ");
		buf.append("typeLate:").append(typeLate).append(", ");
		buf.append("watermarkstamp:").append(watermarkstamp).append(", ");
		buf.append("synchrostamp:").append(synchrostamp).append(", ");
		buf.append("persistencyType:").append(persistencyType).append(", ");
		buf.append("filename:").append(filename).append(']');
		return buf.toString();
	}

	public String getRole()
	{
		return role;
	}
}
