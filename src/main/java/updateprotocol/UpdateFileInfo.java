/*
 * Holds a candidate update file's name, byte size and parsed version.
 */
package updateprotocol;

public final class UpdateFileInfo
{
	public String fileName;
	public long size;
	public int version;

	public UpdateFileInfo()
	{
		size = 0;
		version = 0;
	} // end of constructor

}
