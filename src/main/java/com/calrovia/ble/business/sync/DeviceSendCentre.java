/*
 * Drives one-shot requests and file uploads to a wearable over the shared DeviceSyncCentre request
 * queue, turning raw reply packages into protobuf messages for a RequestParsedCallback. Simple
 * getters and setters build a ReqestComand, optionally with a protobuf body, send it and parse or
 * forward the reply. File uploads go through a chain: a header command whose acknowledgement gives
 * a resume offset, then 2048-byte blocks each followed by a CRC check, repeated per firmware image
 * for OTA. The singleton's isUpdateOtaing and mVerifyCount fields hold the state for this chain,
 * so only one upload can run at a time.
 */
package com.calrovia.ble.business.sync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.RequestParsedCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.business.ota.A6BinInfo;
import com.calrovia.ble.business.ota.A6UpgradHead;
import com.calrovia.ble.business.ota.OnA6FileProcessorDelegate;
import com.calrovia.ble.business.ota.OnUpgradeFileProcessorDelegate;
import com.calrovia.ble.business.ota.OnUpgradeFileProcessorListener;
import com.calrovia.ble.business.ota.UpgradeFileProcessor;
import com.calrovia.ble.protobuf.bean.LSHLogin;
import com.calrovia.ble.protobuf.bean.LSHOTA;
import com.calrovia.ble.protobuf.bean.LSHSetting;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.tools.DataFormatUtils;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.ble.tools.lsa6.TimeZoneUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton that is also the upload file processor's listener; the list-based listener callback it
 * implements is empty, so prepared data reaches it only through the per-call delegates passed to
 * handleLsa6File and handleOtaFile.
 */
public class DeviceSendCentre implements OnUpgradeFileProcessorListener {


    private static DeviceSendCentre instance;

    /**
     * Registers this object as the listener of the UpgradeFileProcessor it creates, so the
     * processor exists before any upload method can run.
     */
    private DeviceSendCentre() {
        fileProcessor = new UpgradeFileProcessor(this);

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares fileProcessor, the OTA flag and the retransmit counter, whatever device it
     * targets.
     */
    public static DeviceSendCentre getInstance() {
        if (instance == null) {
            instance = new DeviceSendCentre();
        }
        return instance;
    }

    private UpgradeFileProcessor fileProcessor;


    /**
     * Sends a command with no body, parses the reply as an LSHHistoryRecSum and hands it to the
     * delegate; a parse error is only printed, so the delegate then gets neither callback.
     */
    public void getStatisData(final LsDeviceInfo deviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 20);
        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    LSHSportRec.LSHHistoryRecSum historySum = LSHSportRec.LSHHistoryRecSum.parseFrom(result.getContentData());
                    if (historySum != null) {
                        delegate.onSuccess(historySum, deviceInfo);
                        PLogUtil.f("历史统计记录：" + historySum.toString());
                    }

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });

    }



    /**
     * Asks the device for its version data with an mcu value of 15 in the query body, parses the
     * reply as LSHQueryDeviceData and passes it on; any exception in parsing or in the delegate is
     * printed and ends there.
     */
    public void getDeviceVersions(final LsDeviceInfo deviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 75);
        LSHOTA.LSHQueryDeviceParam versionParam = LSHOTA.LSHQueryDeviceParam.newBuilder()
                .setMcuValue(15).build();
        comand.setConent(versionParam.toByteArray());

        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    LSHOTA.LSHQueryDeviceData versionInfo = LSHOTA.LSHQueryDeviceData.parseFrom(result.getContentData());
                    if (versionInfo != null) {
                        delegate.onSuccess(versionInfo, deviceInfo);

                    }
                    PLogUtil.i("版本信息：" + versionInfo.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });
    }


    /**
     * Returns without any callback when the file is null or missing. Otherwise the processor hands
     * back the whole packet, its size and CRC, which become an upload header with the model's
     * product code, mcu value 8, an empty version and the caller's time as UTC; sendFileHead then
     * runs the block upload. A null packet ends the flow silently.
     */
    public void sendGpsFile(final LsDeviceInfo deviceInfo, int time, File file, final RequestParsedCallback delegate) {
        if (file == null) return;
        if (!file.exists()) return;
        fileProcessor.handleLsa6File(file, deviceInfo.getMacAddress(), new OnUpgradeFileProcessorDelegate() {
            @Override
            public void onFileProcessorResults(int totalSize, byte[] packet, int crc, String message) {
                if (packet != null) {
                    LSHOTA.LSHTxHeadParam headParam = LSHOTA.LSHTxHeadParam.newBuilder().setTypeValue(getProductCode(deviceInfo))
                            .setSize(totalSize).setCrc(crc).setMcuValue(8).setVersion("").setUtc(time).build();
                    ReqestComand comand = new ReqestComand((byte) 76, (byte) 2);
                    comand.setConent(headParam.toByteArray());
                    sendFileHead(deviceInfo, comand, packet, totalSize, delegate);
                }
            }
        });
    }

    /**
     * Returns 1 when the model number contains "LS430" anywhere, for example "LS430-X", and 0 for
     * every other model; the model number must not be null, since contains is called on it.
     */
    private int getProductCode(LsDeviceInfo deviceInfo) {
        String modeNumber = deviceInfo.getModelNumber();
        if (modeNumber.contains("LS430")) {
            return 1;
        } else if ("LS429-B".equalsIgnoreCase(deviceInfo.getModelNumber())) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Guards OTA so only one runs at a time: set by sendOtaFile and cleared on each success or
     * failure end of sendOtaFileList, on an empty parse result, or by setUpdateOtaing. The GPS
     * upload neither reads nor sets it.
     */
    private boolean isUpdateOtaing;

    /**
     * Returns silently for a null or missing file. The processor parses the file into an
     * A6UpgradHead listing one or more images; each image is then uploaded in turn by
     * sendOtaFileList, and the delegate sees its final success or first failure.
     */
    public void sendOtaFile(final LsDeviceInfo deviceInfo, int time, final File file, final RequestParsedCallback delegate) {
        if (file == null) return;
        if (!file.exists()) return;

        // A call while an OTA is already running fails at once with code 13 and leaves the flag
        // set for the running upload.
        if (isUpdateOtaing) {
            delegate.onFail(13);
            return;
        }
        isUpdateOtaing = true;
        fileProcessor.handleOtaFile(file, deviceInfo.getMacAddress(), new OnA6FileProcessorDelegate() {
            @Override
            public void onFileProcessorResults(A6UpgradHead upgradHead, int resultCode, String message) {
                // An empty or absent head means nothing can be sent, so the flag is cleared and
                // the delegate gets code 12.
                if (upgradHead != null && upgradHead.getBinInfos().size() > 0) {
                    sendOtaFileList(file, upgradHead, deviceInfo, delegate);
                } else {
                    isUpdateOtaing = false;
                    delegate.onFail(12);
                }

            }
        });
    }


    /**
     * Uploads the images of head one at a time by calling itself from the success callback. With
     * three images, three header-plus-blocks sequences run back to back and the outer delegate
     * gets onSuccess once, with the last image's result; progress is reported per image against
     * that image's size, so it starts again from zero for each one.
     */
    private void sendOtaFileList(final File file, final A6UpgradHead head, final LsDeviceInfo deviceInfo, final RequestParsedCallback delegate) {

        // Reached when the list is already empty on entry, which reports success with a null
        // result and releases the OTA flag.
        if (head.getBinInfos().size() <= 0) {
            delegate.onSuccess(null, deviceInfo);
            isUpdateOtaing = false;
            return;
        }

        // Each round works on index 0; moving through the list depends on head.removeBinInfo()
        // being called after an image succeeds.
        A6BinInfo binInfo = (A6BinInfo) head.getBinInfos().get(0);
        ReqestComand comand = makeBinRequest(binInfo, head);
        // Cuts this image's bytes out of the file; if that fails the upload stops with code 12 and
        // the flag is released before returning.
        byte[] packet = UpgradeFileProcessor.makeA6filePackect(file, binInfo);
        if (packet == null) {
            delegate.onFail(12);
            isUpdateOtaing = false;
            return;
        }

        // The image size from binInfo is the upload length, so offsets and progress for this image
        // run from 0 to binInfo.getSize().
        sendFileHead(deviceInfo, comand, packet, binInfo.getSize(), new RequestParsedCallback() {

            @Override
            public void onSuccess(Object object, LsDeviceInfo deviceInfo) {
                head.removeBinInfo();
                if (head.getBinInfos().size() > 0) {
                    sendOtaFileList(file, head, deviceInfo, delegate);
                } else {
                    isUpdateOtaing = false;
                    delegate.onSuccess(object, deviceInfo);
                }

            }

            @Override
            public void onFail(int error) {
                isUpdateOtaing = false;
                delegate.onFail(error);
            }

            @Override
            public void progress(int total, int current) {
                delegate.progress(total, current);
            }

        });
    }

    /**
     * Builds the upload header for one image from its size, CRC, mcu code and version plus the
     * head's product code and time, using the same command bytes (76, 2) as the GPS header.
     */
    private ReqestComand makeBinRequest(A6BinInfo binInfo, A6UpgradHead head) {
        LSHOTA.LSHTxHeadParam headParam = LSHOTA.LSHTxHeadParam.newBuilder().setTypeValue(head.getProductCode())
                .setSize(binInfo.getSize()).setCrc(binInfo.getCrc()).setMcuValue(binInfo.getMcuCode())
                .setVersion(binInfo.getVersion()).setUtc(head.getTime()).build();
        ReqestComand comand = new ReqestComand((byte) 76, (byte) 2);
        comand.setConent(headParam.toByteArray());
        return comand;
    }


    /**
     * Sends the upload header and reads the device's LSHTxHeadAck. A result of 0 resumes from the
     * device's offset; any other result is passed to onFail as the error code. An exception while
     * parsing or slicing, for example an offset beyond totalSize, is printed and ends the flow
     * with no callback.
     */
    private void sendFileHead(final LsDeviceInfo deviceInfo, ReqestComand comand, final byte[] packet, final int totalSize, final RequestParsedCallback delegate) {

        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {

                /*
                 * 升级文件头回复
                 * */
                try {
                    // Replies with a non-zero data type are reported as a failure (code 11).
                    if (result.getDataType() != 0) {
                        delegate.onFail(11);
                        return;
                    }
                    byte[] contentData = result.getContentData();
                    // A header reply with no body cannot be parsed, so it is failed with code 11.
                    if (contentData == null) {
                        delegate.onFail(11);
                    } else {
                        LSHOTA.LSHTxHeadAck headAck = LSHOTA.LSHTxHeadAck.parseFrom(result.getContentData());
                        PLogUtil.i("文件头==》" + headAck.toString());
                        if (headAck.getResultValue() == 0) {
                            int progress = headAck.getOffsetAddr();
                            // The device's offset picks the resume point. The slice only tells
                            // whether anything is left; sendFile2 works on the whole packet from
                            // that offset, so offsets and progress count from the file start, as
                            // the device's retransmit offsets do. Example: totalSize 10000, offset
                            // 4096 sends 5904 bytes, starting at offset 4096.
                            byte[] data = Arrays.copyOfRange(packet, progress, totalSize);
                            // An empty slice means the offset equals totalSize: the device already
                            // holds the whole file, so success is reported at once with a locally
                            // built block-check ack carrying value 2, and no data is sent.
                            if (data.length == 0) {
                                LSHOTA.LSHTxBlockCheckAck blockCheckAck = LSHOTA.LSHTxBlockCheckAck.newBuilder().setAckValue(2).build();
                                delegate.onSuccess(blockCheckAck, deviceInfo);
                            } else {
                                sendFile2(deviceInfo, packet, progress, totalSize, delegate);
                            }

                        } else {
                            delegate.onFail(headAck.getResultValue());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
                PLogUtil.i("发送文件头失败 code = " + error);
            }
        });
    }


    /**
     * Largest number of bytes sent per data command before a CRC check; a block is shorter only at
     * the end of the file.
     */
    public final int FILEBLOK = 2 * 1024;


    /**
     * Sends one block starting at progress and, once the device acknowledges the write, asks it to
     * check that block's CRC; the check's reply decides whether the next call starts at the next
     * block or at a retransmit offset. Example: totalSize 5000 and progress 4096 leave 904 bytes,
     * so the block is bytes 4096 to 5000 and the next start index is 5000.
     */
    private void sendFile2(LsDeviceInfo deviceInfo, final byte[] packetArray, int progress, int totalSize, RequestParsedCallback delegate) {
        // Once progress reaches totalSize it only reports full progress and returns; onSuccess for
        // the file comes from the check step's BinCrcSuccess reply, never from here.
        if (progress >= totalSize) {
            delegate.progress(totalSize, totalSize);
            return;
        }
        ReqestComand comand = new ReqestComand((byte) 77, (byte) 3);
        int newSize = totalSize - progress;
        // Caps the block at FILEBLOK: with totalSize 10000 and progress 0 the block is 2048 bytes,
        // ending at 2048.
        int dataSize = newSize > FILEBLOK ? FILEBLOK : newSize;
        int end = dataSize + progress;
        // Arrays.copyOfRange pads with zero bytes if end passes the end of packetArray, so the
        // packet must be at least totalSize long for the CRC to cover real data.
        final byte[] snippt = Arrays.copyOfRange(packetArray, progress, end);
        // The CRC covers only this block and is sent in the following check command together with
        // the block length.
        final int crc = DataFormatUtils.getTabCRC32(snippt);
        final int snipptSize = snippt.length;
        // Start of the next block, used when the device reports this one as good.
        final int index = progress + snipptSize;
        String mtag = "filesize===>" + totalSize + "progress==>" + progress + "dataSize==>" + snippt.length;
        PLogUtil.i(mtag);
        comand.setConent(snippt);
        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                // The check request is sent only after the data command succeeds, so blocks and
                // checks strictly alternate.
                sendFileVerify(deviceInfo, packetArray, snipptSize, totalSize, crc, index, delegate);
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }


            @Override
            public void onProgress(int sentPackets) {
                // each reported packet carries 18 bytes of the block
                int realProgress = sentPackets * 18;
                // Progress is reported from the file start: a block beginning at 4096 with 10
                // packets reported gives 4096 + 180 = 4276.
                delegate.progress(totalSize, progress + realProgress);
            }
        });
    }

    /**
     * Number of retransmits in a row for the current upload; reset to 0 on a good block, on
     * completion and on every failure, so the limit counts only back-to-back retransmit requests.
     */
    private short mVerifyCount;

    /**
     * Sends the block length and CRC as an LSHTxBlockCheckParam and acts on the device's ack:
     * continue, finish, retransmit or fail.
     */
    private void sendFileVerify(final LsDeviceInfo deviceInfo, final byte[] packetArray, int dataSize, final int totalSize, int crc, final int index, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 79, (byte) 2);
        LSHOTA.LSHTxBlockCheckParam blockCheckParam = LSHOTA.LSHTxBlockCheckParam.newBuilder().setBlockSize(dataSize).setCrc(crc).build();
        comand.setConent(blockCheckParam.toByteArray());
        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    // A reply whose data type is not 0 is failed with code 11 before the body is
                    // read.
                    int resultType = result.getDataType();
                    if (resultType != 0) {
                        delegate.onFail(11);
                        return;
                    }

                    byte[] contentData = result.getContentData();
                    if (contentData != null) {
                        LSHOTA.LSHTxBlockCheckAck lshHeadParam = LSHOTA.LSHTxBlockCheckAck.parseFrom(contentData);
                        PLogUtil.i("块校验==》" + lshHeadParam.toString());
                        // The block passed its check, so the upload continues from the index just
                        // after it.
                        if (lshHeadParam.getAck() == LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BlockSuccess) {
                            mVerifyCount = 0;

                            sendFile2(deviceInfo, packetArray, index, totalSize, delegate);
                        } else if (lshHeadParam.getAck() == LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BinCrcSuccess) {
                            mVerifyCount = 0;
                            delegate.onSuccess(lshHeadParam, deviceInfo);
                        } else if (lshHeadParam.getAck() == LSHOTA.LSHTxBlockCheckAck.BlockCheckAck.BlockFaileRetransmit) {
                            // At most three retransmits in a row are allowed: counts 0, 1 and 2
                            // retry, and the fourth request fails with the ack's number. The retry
                            // starts at the device's offset, not at this block's start, and
                            // sendFile2 recomputes the block size from there.
                            if (mVerifyCount < 3) {
                                // retransmit from the offset the device asks for
                                mVerifyCount++;
                                int datastart = lshHeadParam.getOffsetAddr();
                                sendFile2(deviceInfo, packetArray, datastart, totalSize, delegate);
                            } else {
                                mVerifyCount = 0;
                                delegate.onFail(lshHeadParam.getAck().getNumber());
                            }
                        } else {
                            mVerifyCount = 0;
                            delegate.onFail(lshHeadParam.getAck().getNumber());
                        }
                    } else {
                        mVerifyCount = 0;
                        delegate.onFail(11);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mVerifyCount = 0;
                    delegate.onFail(14);
                }
            }

            @Override
            public void onFail(int error) {
                mVerifyCount = 0;
                delegate.onFail(error);
            }
        });
    }


    /**
     * Sends an already built command in one request and parses the reply as an LSHTxCrcAck; the
     * logged time is whole seconds by integer division, so 2500 ms shows as 2s. Progress counts 18
     * bytes per reported packet from zero.
     */
    private void sendFile(LsDeviceInfo deviceInfo, ReqestComand comand, final int totalSize, final RequestParsedCallback delegate) {
        final long time = System.currentTimeMillis();
        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    byte[] contentData = result.getContentData();
                    if (contentData != null) {
                        LSHOTA.LSHTxCrcAck crcAck = LSHOTA.LSHTxCrcAck.parseFrom(contentData);
                        delegate.onSuccess(crcAck, deviceInfo);
                        long time2 = System.currentTimeMillis();
                        long spendTime = (time2 - time) / 1000;
                        PLogUtil.i("发送文件校验：" + crcAck.toString() + " ;时间：" + spendTime + "s");
                    } else {
                        delegate.onFail(11);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
                PLogUtil.i("发送bin文件失败 code = " + error);
            }

            @Override
            public void onProgress(int progress) {
                int realProgress = progress * 18;
                delegate.progress(totalSize, realProgress);
            }
        });
    }

    /**
     * Asks for real-time sport data and parses the reply as an LSHRTRecord, which is only logged;
     * the delegate is called only on failure.
     */
    public void getRealTimeData(LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 10);
        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                // A null reply package is ignored without a callback.
                if (result == null) return;
                LSHSportRec.LSHRTRecord rtRecord;
                try {
                    rtRecord = LSHSportRec.LSHRTRecord.parseFrom(result.getContentData());
                    PLogUtil.f("运动实时数据" + rtRecord.toString());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    PLogUtil.f("运动实时数据解析错误");
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });

    }


    /**
     * Passes the MAC address to DeviceSyncCentre to clear that device's requests.
     */
    public void clearRequest(String macAdress) {
        DeviceSyncCentre.getInstance().clearRequest(macAdress);
    }

    /**
     * Requests all sport records and parses them as LSHSportDataRequestResult; as with real-time
     * data, the parsed record is only logged and the delegate sees only failures.
     */
    public void getAllSportData(final LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 30);
        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                if (result == null) return;
                LSHSportRec.LSHSportDataRequestResult sportHisRecord;
                try {
                    sportHisRecord = LSHSportRec.LSHSportDataRequestResult.parseFrom(result.getContentData());
                    PLogUtil.f("运动数据" + sportHisRecord.toString());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    PLogUtil.f("运动数据解析错误");
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);

            }
        });

    }


    /**
     * Sets the OTA flag directly; clearing it while an upload is still running lets sendOtaFile
     * start a second one.
     */
    public void setUpdateOtaing(boolean update) {
        isUpdateOtaing = update;
    }

    /**
     * Parses the reply as an LSHDeviceRequestResult and hands it on with the device info passed to
     * this method rather than the one in the callback; parse errors are printed and the delegate
     * gets no call.
     */
    public void getSleep2(final LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 34);
        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    LSHSportRec.LSHDeviceRequestResult lshSleepRecord = LSHSportRec.LSHDeviceRequestResult.parseFrom(result.getContentData());
                    delegate.onSuccess(lshSleepRecord, lsDeviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });
    }


    /**
     * Same pattern as getSleep2, parsing the reply as an LSHEcgRequestResult.
     */
    public void getEcg(final LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 35);
        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    LSHSportRec.LSHEcgRequestResult lshSleepRecord = LSHSportRec.LSHEcgRequestResult.parseFrom(result.getContentData());
                    delegate.onSuccess(lshSleepRecord, lsDeviceInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });
    }


    /**
     * Tells the device to remove its bond, with the phone type set to Android, and passes the raw
     * reply package to the delegate without parsing it.
     */
    public void unBind(LsDeviceInfo deviceInfo, final RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 5, (byte) 2);
        LSHLogin.LSHBondStatus bondStatus = LSHLogin.LSHBondStatus.newBuilder().setPhoneType(LSHLogin.LSHPhoneType.Android).setStatus(LSHLogin.LSHBondStatus.LSHStatus.Remove).build();
        comand.setConent(bondStatus.toByteArray());
        DeviceSyncCentre.getInstance().sendRequest(deviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    delegate.onSuccess(result, deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });

    }


    /**
     * 心电 打开或关闭
     */
    public void switchEcg(LsDeviceInfo lsDeviceInfo, int mode, boolean on, RequestParsedCallback delegate) {
        // The mode is sent as its raw enum number, and the boolean picks the On or Off switch
        // value.
        ReqestComand comand = new ReqestComand((byte) 51, (byte) 2);
        LSHSetting.LSHEcgSwitch.Builder builder = LSHSetting.LSHEcgSwitch.newBuilder();
        builder.setModeValue(mode);
        if (on) {
            builder.setOnOff(LSHSetting.LSHEcgSwitch.SwitchMode.On);
        } else {
            builder.setOnOff(LSHSetting.LSHEcgSwitch.SwitchMode.Off);
        }
        comand.setConent(builder.build().toByteArray());
        sendRequest(lsDeviceInfo, comand, delegate);
    }

    /**
     * Sends the ECG result as the raw enum number given by the caller, through the shared
     * pass-through helper.
     */
    public void sendEcgResult(LsDeviceInfo lsDeviceInfo, int result, RequestParsedCallback delegate) {
        ReqestComand comand = new ReqestComand((byte) 14, (byte) 2);
        LSHSportRec.LSHEcgResult.Builder builder = LSHSportRec.LSHEcgResult.newBuilder();
        builder.setResultValue(result);
        comand.setConent(builder.build().toByteArray());
        sendRequest(lsDeviceInfo, comand, delegate);
    }


    /**
     * Pass-through used by the setting commands: the raw reply package goes to the delegate, and
     * an exception thrown inside delegate.onSuccess is caught and printed so it does not reach
     * DeviceSyncCentre.
     */
    private void sendRequest(LsDeviceInfo lsDeviceInfo, ReqestComand comand, final RequestParsedCallback delegate) {
        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    delegate.onSuccess(result, deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });

    }


    /**
     * Required by OnUpgradeFileProcessorListener; it does nothing, so list-based results from the
     * processor are dropped here.
     */
    @Override
    public void onFileProcessorResults(int totalSize, List<byte[]> packetList, int crc, byte[] packet, String message) {

    }

    /**
     * 同步时区
     */
    public void syncTimezone(LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        // Uses the same command bytes (5, 2) as unBind, with the current timezone message from
        // TimeZoneUtils as the body; the reply is passed on unparsed.
        ReqestComand comand = new ReqestComand((byte) 5, (byte) 2);
        comand.setConent(TimeZoneUtils.getCurrentTimezoneTime().toByteArray());

        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {

                    delegate.onSuccess(result, deviceInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });
    }


    /**
     * 请求设备更新
     */
    public void sendUpdateDevice(LsDeviceInfo lsDeviceInfo, final RequestParsedCallback delegate) {
        // Sends an update request with mcu value 15 and update flag 1, then parses the reply as an
        // LSHTxIsUpdateAck for the delegate; parse errors are printed without a callback.
        LSHOTA.LSHTxIsUpdateParam updateParam = LSHOTA.LSHTxIsUpdateParam.newBuilder().setMcuValue(15).setIsUpdateValue(1).build();
        ReqestComand comand = new ReqestComand((byte) 78);
        comand.setConent(updateParam.toByteArray());

        DeviceSyncCentre.getInstance().sendRequest(lsDeviceInfo, comand, new RequestCallback() {
            @Override
            public void onSuccess(DeviceDataPackage result, LsDeviceInfo deviceInfo) {
                try {
                    LSHOTA.LSHTxIsUpdateAck updateAck = LSHOTA.LSHTxIsUpdateAck.parseFrom(result.getContentData());
                    delegate.onSuccess(updateAck, deviceInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error) {
                delegate.onFail(error);
            }
        });
    }


}
