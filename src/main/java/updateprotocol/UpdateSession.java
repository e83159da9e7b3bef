/*
 * Runs one update check over a network task and downloads the newest listed update file into a
 * temp folder. startUpdate starts a LoginTask that calls back into this object. Complete data
 * packets pass through onPacketReceived to handleMessage, which takes a file list, picks the
 * highest version and requests it, then writes the streamed file in start, payload and end steps.
 * An exception escaping handleMessage is reported to the login screen on its UI thread, and stop
 * then ends the session and closes any open file. onTimeout extends the wait while a download
 * keeps moving.
 */
package updateprotocol;

import enums.AppEnums;

import app.common.EnumFromIntException;
import app.common.UpdateServerException;
import app.menu.ConnectionFollowUp;
import model.LoginResult;
import model.ProtocolType;
import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import app.trade.net.LoginTask;
import app.ui.AppContext;
import app.ui.ServerEndpoints;

import com.brilaria.ui.LoginActivity;

import app.ui.listener.UpdateResultTask;

import network.NetTask;
import app.task.NetTaskStatus;
import network.TaskCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import logging.ErrorLogger;

public final class UpdateSession implements TaskCallback
{
	static public volatile UpdateSession instance = null;
	// ************************************************************************
	// 程序专用属性
	// ------------------------------------------------------------------------
	// 判断节点对象
	public final static UpdateSession getInstance()
	{
		if (instance == null)
			instance = new UpdateSession();
		return instance;
	} // end of getInstance 

	// ------------------------------------------------------------------------
	public UpdateSession()
	{
		loginActivity = null;
		netTask = null;
		updateFileInfo = null;
		outputStream = null;
		bytesWritten = 0;
		lastActivityTime = 0;
	} // end of constructor


	// ********************************************************************
	// 程序专用属性
	// ------------------------------------------------------------------------
	// 登录界面
	public volatile UpdateListener loginActivity;
	// 任务体
	public LoginTask netTask;
	public String userId;
	public String password;
	public UpdateFileInfo updateFileInfo;
	// 一次性写文件, 电脑是用异步写的;
	public FileOutputStream outputStream;
	/**
	 * Counts the payload bytes written since the start packet, which are compared with the listed
	 * size at the end packet; lastActivityTime below marks the latest start or payload packet for
	 * onTimeout.
	 */
	public long bytesWritten;
	public long lastActivityTime;

	// ********************************************************************
	// receive data bytes
	@Override
	public final void onPacketReceived(PacketReader reader)
	{
		try
		{
			// 数据包未读完, 程序返回;
			if (!reader.readPacket(true))
				return;
			// 处理消息包;
			if (reader.packetType == ProtocolType.PRTC_DATA)
			{
				handleMessage(reader);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logError(ex);
			// a failed update is told to the login screen, and the task ends
			notifyResult(NetTaskStatus.NET_TASK_EXCEPTION_ERROR, LoginResult.BDN_LOGIN_SYSTEM_ERROR, ex.getMessage(), ex);
			// stop comes second because it clears loginActivity, which notifyResult needs to reach
			// the screen.
			stop(NetTaskStatus.NET_TASK_EXCEPTION_ERROR);
		}
	}// end of onDataReceived

	// when error occured
	@Override
	public final void onTaskFinished(final NetTask task, Exception error)
	{
		// Errors are logged for any task, but only the current task stops the session, so a task
		// replaced through startUpdate cannot stop its successor.
		if (error != null)
			ErrorLogger.log(this, error);
		// the temp file of a download that ended part way is closed with the task
		if (netTask == task)
			stop(task.status);
	}

	// when time out occured, either extends the wait or stops the task.
	@Override
	public final void onTimeout(final NetTask task)
	{
		if (netTask != task)
			return;
		// 如果当前时间 - 任务开始时间  大于  任务设计时间,  说明真的超时了,  或者  上次处理时间超过每次延时时长
		long currTime = System.currentTimeMillis();
		// The wait is renewed for 12.5 s while the task is under 90 s old and a start or payload
		// packet came within 25 s. For example, at 60 s with the last payload 10 s ago it waits
		// on, but with the last payload 30 s ago it times out; while lastActivityTime is 0, no
		// renewal is given.
		if (currTime - netTask.startTime < 90000L && currTime - lastActivityTime < 25000L)
		{
			netTask.setTimeout(12500L);
			return;
		} // end of if
		netTask.timedOut = true;
		netTask.setStatus(NetTaskStatus.NET_TASK_TIME_OUT);
	} // end task timeout

	// process server messages
	public final void handleMessage(PacketReader reader) throws EnumFromIntException, UpdateServerException
	{
		StreamCommand type;
		// A bad stream type is only logged and the packet dropped, whereas a bad command index
		// below throws out to onPacketReceived and ends the session.
		try
		{
			type = StreamCommand.fromIndex(reader.readInt());
		}
		catch (Exception ex)
		{
			ErrorLogger.log(this, ex);
			return;
		}
		switch (type)
		{
			case BDN_US_STREAM_COMMAND:
			{
				UpdateCommand command = UpdateCommand.fromIndex(reader.readInt());
				switch (command)
				{
					case BDN_US_CMD_FILES_INFO:
					{
						// 首先清除旧有的文件信息
						updateFileInfo = null;
						int fileCount = reader.readInt();

						UpdateFileInfo newest = null;

						// Each entry reads a name, a skipped string, an int size and a timestamp.
						// The version is parsed from digitsOnly applied to the text after the
						// first '_', or after the first '-' if there is no '_'; for app_2311.apk
						// the text 2311.apk is used.
						for (int i = 0; i < fileCount; i++)
						{
							UpdateFileInfo item = new UpdateFileInfo();
							String name = null;
							// An entry with no separator, or whose read or parse throws, keeps
							// parsed false and is never chosen; the exception is logged and the
							// loop goes on, and only a strictly higher version replaces the
							// current best.
							boolean parsed = false;
							try
							{
								item.fileName = reader.readString();
								name = item.fileName;
								reader.readString();
								item.size = reader.readInt();
								reader.readTimestamp();
								item.version = 0;
								if (name != null && name.length() != 0)
								{
									int separator = name.indexOf("_");
									if (separator == -1)
										separator = name.indexOf("-");
									if (separator != -1)
									{
										item.version =
											Integer.parseInt(AppContext.digitsOnly(name.substring(separator + 1)));
										parsed = true;
									} // end of if
								} // end of if
							}
							catch (Exception ex)
							{
								ErrorLogger.log(item, ex);
							}

							if (parsed)
							{
								// 最新的版本更新了
								if (newest == null || newest.version < item.version)
									newest = item;
							} // end of if parsed
						} // end of for

						// No update is needed when nothing parsed or the best version is not above
						// 23100601; for example, 23100601 itself is reported as success without a
						// download, while 23100602 is requested.
						if (newest == null
							|| newest.version == 0
							|| newest.version <= 23100601)
						{
							if (updateFileInfo != null)
								break;
							// 无需更新
							netTask.status = NetTaskStatus.NET_TASK_SUCCESS;
							notifyResult(NetTaskStatus.NET_TASK_SUCCESS,
								LoginResult.BDN_LOGIN_SUCCESS,
								"UpdateServer no need update, OK",
								null);
							break;
						}

						// The chosen entry is kept so the later start, payload and end steps can
						// use its name and size.
						updateFileInfo = newest;

						// 获取文件内容
						PacketBuilder packet = new PacketBuilder();
						try
						{
							// An encoding failure while building the request is logged and
							// rethrown, which ends the session.
							packet.writeRequestName(updateFileInfo);
						}
						catch (UnsupportedEncodingException eu)
						{
							ErrorLogger.log(this, eu);
							throw new UpdateServerException("checkUpdateFileInfo, build update file info error!");
						}
						updateFileInfo = newest;
						if (netTask != null)
						{
							netTask.setTimeout(25000L);
							netTask.send(packet);
						}
						break;
					}

					// update ok.
					case BDN_US_CMD_UPDATE_COMPLETED:
					{
						// Reported as success like the no-update case, but with the message
						// NeedToUpdate.
						netTask.status = NetTaskStatus.NET_TASK_SUCCESS;
						notifyResult(NetTaskStatus.NET_TASK_SUCCESS, LoginResult.BDN_LOGIN_SUCCESS,
							"NeedToUpdate", null);
						break;
					}

					// update failed
					case BDN_US_CMD_UPDATE_FAILED:
					{
						throw new UpdateServerException("BDN_US_CMD_UPDATE_FAILED");
					}

					case BDN_US_CMD_NEW_FILE_INFO:
					default:
					{
						break;
					}
				} // end of switch

				break;
			} // end of BDN_US_STREAM_COMMAND

			// update file
			case BDN_US_STREAM_FILE_BUFFER:
			{
				// 1 = 开始发送, 2 = 数据, 3 = 发送结束
				int cmdFile = AppEnums.fileCommandFromWire(reader.readInt());
				reader.readInt();
				int flen = 0;
				switch (cmdFile)
				{
					case 1:
					{
						// UpdateServer_US发送分两步:
						// 先发文件信息, 然后发送文件Bytes流
						// 写临时文件
						lastActivityTime = System.currentTimeMillis();
						// /cache文件夹
						File tmpDir =
							new File(AppContext.context.getExternalCacheDir(), "temp");
						ServerEndpoints.cleanDirectory(tmpDir);
						if (!tmpDir.exists())
						{
							tmpDir.mkdir();
						}
						// The name comes from the last files-info choice; without one this throws,
						// and the outer catch ends the session.
						File tempFile = new File(tmpDir, updateFileInfo.fileName);
						String tmpDirPath;
						String tempFilePath;
						try
						{
							tmpDirPath = tmpDir.getCanonicalPath() + File.separator;
							tempFilePath = tempFile.getCanonicalPath();
						}
						catch (IOException e)
						{
							throw new UpdateServerException("BDN_US_FILE_BUF_START_SEND, temp file path IOException!");
						}
						// The canonical-path check rejects a received name that resolves outside
						// the temp folder, such as one with '..' segments.
						if (!tempFilePath.startsWith(tmpDirPath))
							throw new UpdateServerException("BDN_US_FILE_BUF_START_SEND, temp file name error, fileName = "
								+ updateFileInfo.fileName);
						try
						{
							tempFile.createNewFile();
						}
						catch (IOException e)
						{
							throw new UpdateServerException("BDN_US_FILE_BUF_START_SEND, temp file creation IOException!");
						}
						try
						{
							outputStream = new FileOutputStream(tempFile);
							bytesWritten = 0;
						}
						catch (FileNotFoundException e)
						{
							throw new UpdateServerException("BDN_US_FILE_BUF_START_SEND, temp file output stream, FileNotFoundException!");
						}
						break;
					} // end of case 1 BDN_US_FILE_BUF_START_SEND

					case 2:
					{
						lastActivityTime = System.currentTimeMillis();
						flen = reader.readInt();
						if (flen <= 0)
							throw new UpdateServerException("BDN_US_FILE_BUF_PAYLOAD, read length value error, nReadLength = "
								+ flen);

						byte[] data = reader.readBytes(flen);
						// write
						try
						{
							// outputStream is set only by a start packet; a payload without one
							// throws and ends the session.
							outputStream.write(data, 0, flen);
							bytesWritten += flen;
						}
						catch (IOException e)
						{
							throw new UpdateServerException("BDN_US_FILE_BUF_PAYLOAD, write output stream, IOException!");
						}
						break;
					} // end of case 2 BDN_US_FILE_BUF_PAYLOAD

					case 3:
					{
						// The download is accepted only if bytes written equal the listed size;
						// for example, 1000 written against 1024 listed throws, and stop then
						// closes the still open stream.
						netTask.setTimeout(0L);
						// 判断是否成功下载了整个文件
						if (bytesWritten != updateFileInfo.size)
							throw new UpdateServerException("BDN_US_FILE_BUF_END_SEND, file size mismatch!, m_nUpdateFileWriteSize = "
								+ bytesWritten + ", m_UpdateFileInfo.m_nSize = " + updateFileInfo.size);
						// 关闭写入流
						try
						{
							outputStream.flush();
							outputStream.close();
						}
						catch (IOException e)
						{
							throw new UpdateServerException("BDN_US_FILE_BUF_END_SEND, close output stream, IOException!");
						}
						finally
						{
							// Cleared in finally so stop never closes this stream again, even when
							// close failed.
							outputStream = null;
						}
						break;
					} // end of case 3 BDN_US_FILE_BUF_END_SEND

					default:
					{
						break;
					}
				} // end of switch cmdFile
				break;
			} // end of case BDN_US_STREAM_FILE_BUFFER
			default:
			{
				break;
			}
		}
	}// end of handleMessage

	// *********************************************************************
	// 登录完成
	public final void notifyResult(final NetTaskStatus status, final LoginResult result,
			final String message, Exception error)
	{
		try
		{
			// Nothing is posted without a listener, for example after stop or after an earlier
			// result cleared the shared session's listener.
			if (loginActivity != null)
			{
				// Only a LoginActivity can take the result; any other listener fails the cast, and
				// the error is only logged.
				final LoginActivity activity =
					(LoginActivity) loginActivity;
				UpdateSession.getInstance().loginActivity = null;
				// 在主线程通知登录界面
				activity.runOnUiThread(new UpdateResultTask(activity, result, this, message, status));
			} // end of if
		} // end of try
		catch (Exception e)
		{
			ErrorLogger.log(this, e);
		} // end of catch
	} // end of notifyResult

	// *********************************************************************
	// 启动程序
	public final void startUpdate(UpdateListener loginActivity, String userId, String password)
	{
		// 已有线程运行
		if (netTask != null)
		{
			// 中止旧数据任务
			stop(NetTaskStatus.NET_TASK_STOP_FOR_NEW_START);
			// 延时重启
			AppContext.postDelayed(new ConnectionFollowUp(this, loginActivity, userId, password, 4),
				2000L);
			return;
		} // end of if (netTask_ != null)
		// 数据设置
		this.loginActivity = loginActivity;
		this.userId = userId;
		this.password = password;
		// 启动线程
		netTask = new LoginTask(1);
		netTask.host = ServerEndpoints.host;
		netTask.port = ServerEndpoints.streamPort;
		netTask.callback = this;
		ArrayList listeners = netTask.observers;
		if (!listeners.contains(this))
			listeners.add(this);
		netTask.start();
	} // end of startUpdate

	// -----------------------------------------------------------------------------
	public final void stop(NetTaskStatus status)
	{
		// 清除界面对象应用
		loginActivity = null;
		// 如果当前任务存活, 则发出中断信号到中断任务;
		if (netTask != null)
		{
			netTask.setStatus(status);
		}
		// With netTask cleared, later onTaskFinished and onTimeout calls from that task do
		// nothing, since both compare against it.
		netTask = null;
		if (outputStream != null)
		{
			try
			{
				// Only the stream is closed; a partial temp file stays on disk.
				outputStream.close();
			}
			catch (IOException e)
			{
				ErrorLogger.log(this, e);
			}
			finally
			{
				outputStream = null;
			}
		} // end of if

	} // end of stop
}
// end of class UpdateSession
