/*
 * Turns a wire integer into an update command by ordinal, 0 for files info through 3 for update
 * completed; values outside 0 to 3 throw EnumFromIntException.
 */
package updateprotocol;

import app.common.EnumFromIntException;

public enum UpdateCommand
{
	// 发送更新文件信息
	BDN_US_CMD_FILES_INFO,
	// 发送新文件信息
	BDN_US_CMD_NEW_FILE_INFO,
	// 更新失败
	BDN_US_CMD_UPDATE_FAILED,
	// 更新完成
	BDN_US_CMD_UPDATE_COMPLETED;

	public static UpdateCommand fromIndex(int id_)
		throws EnumFromIntException
	{
		int i = id_ + 0;
		if (i < 0 || i >= values().length)
			throw new EnumFromIntException("calculated index = " + i, id_);
		else
			return values()[i];
	} // end of fromIndex

}
