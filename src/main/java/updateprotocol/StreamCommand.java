/*
 * Turns a wire integer into a stream packet type by ordinal; values other than 0 and 1 throw
 * EnumFromIntException.
 */
package updateprotocol;

import app.common.EnumFromIntException;

public enum StreamCommand
{
	// 命令数据包, 指示很基本的操作;
	BDN_US_STREAM_COMMAND,
	// 文件流数据包, 在下载升级文件时发送.
	BDN_US_STREAM_FILE_BUFFER;

	
	public static StreamCommand fromIndex(int id_)
		throws EnumFromIntException
	{
		int i = id_ + 0;
		if (i < 0 || i >= values().length)
			throw new EnumFromIntException("calculated index = " + i, id_);
		else
			return values()[i];
	} // end of fromIndex

}
