/*
 * Holds the codes shared by the sweeper protocol: send result codes, message kinds, and the layout
 * of an 11-byte frame with its command codes and data values. The offsets and lengths add up to
 * the whole frame: a 2-byte header at 0, the machine type at 2, the command code at 3, six content
 * bytes at 4 to 9 and one check byte at 10, so 2 + 1 + 1 + 6 + 1 = 11.
 */
package com.quavidex.btsmartsweeper.ble;

public class BleConstant {
    //success: the parameters are correct, the command was sent successfully.  parameter error: the parameters are wrong, there is no command sent out. fail: the command was sent and the response is overtime or the response is wrong.
    public static final int CMD_SEND_SUCCESS            = 0;
    public static final int CMD_SEND_FAIL               = 1;
    public static final int CMD_SEND_PAREMETER_ERROR    = 2;

    public static final int  MSG_WHAT_DEVICEINFO = 1;
    public static final int  MSG_WHAT_TIME = 2;

    public static final boolean IS_SIMULATION = false;//是否模拟数据

    public static final byte PROTOCOL_WHOLE_LENGTH             =  11;

    /**
     * The cast is needed because 0xAA is 170, above the byte maximum of 127, so the stored value
     * is -86. 0x55 is 85 and fits, so the cast on the next line changes nothing.
     */
    public static final byte PROTOCOL_HEAD_FIRST               = (byte) 0xAA;
    public static final byte PROTOCOL_HEAD_SECOND               = (byte) 0x55;
    public static final byte PROTOCOL_HEAD_OFFSET               =  0;
    public static final byte PROTOCOL_HEAD_LENGTH               =  2;
    /**
     * Value placed in the machine type byte, unlike the neighbouring _OFFSET and _LENGTH
     * constants, which describe positions.
     */
    public static final byte PROTOCOL_MACHINE_TYPE             =  1;
    public static final byte PROTOCOL_MACHINE_TYPE_OFFSET      =  2;
    public static final byte PROTOCOL_MACHINE_TYPE_LENGTH      =  1;
    public static final byte PROTOCOL_CMD_CODE_LENGTH          =  1;
    public static final byte PROTOCOL_CMD_CODE_OFFSET          =  3;
    public static final byte PROTOCOL_CMD_CONTENT_LENGTH       =  6;
    public static final byte PROTOCOL_CMD_CONTENT_OFFSET       =  4;
    /**
     * First, second and third bytes of the content area; the first shares offset 4 with
     * PROTOCOL_CMD_CONTENT_OFFSET.
     */
    public static final byte PROTOCOL_CMD_CONTENT_FIRST_OFFSET =  4;
    public static final byte PROTOCOL_CMD_CONTENT_SECOND_OFFSET=  5;
    public static final byte PROTOCOL_CMD_CONTENT_THIRD_OFFSET =  6;
    public static final byte PROTOCOL_CHECK_LENGTH             =  1;
    public static final byte PROTOCOL_CHECKCODE_OFFSET         =  10;

    public static final byte CMD_SET_SLEEP_SWITCH              =  1;
    public static final byte CMD_SET_CLEANING_MODE             =  2;
    public static final byte CMD_SET_AUTO_BACK_CHARGE          =  3;
    public static final byte CMD_SET_DIRECTION                 =  4;
    public static final byte CMD_SET_TIME                      =  5;
    public static final byte CMD_SET_RESERVATION               =  6;
    /**
     * Query commands start at 11, leaving a gap after the setting codes 1 to 6.
     */
    public static final byte CMD_GET_DEVICE_INFO               =  11;
    public static final byte CMD_GET_TIME                      =  12;

    public static final byte DATA_SET_SLEEP_SWITCH_OFF         =  0;
    public static final byte DATA_SET_SLEEP_SWITCH_ON          =  1;

    public static final byte RES_CMD_GET_TIME                      =  13;
    public static final byte RES_CMD_CODE					   =   0x20;

    public static final byte DATA_SET_CLEANING_MODE_STOP       =  0;
    public static final byte DATA_SET_CLEANING_MODE_AUTO       =  1;
    public static final byte DATA_SET_CLEANING_MODE_KEY        =  2;
    public static final byte DATA_SET_CLEANING_MODE_BORDER     =  3;

    /**
     * Here ON is 1 and OFF is 0, listed in the opposite order to the sleep switch pair above.
     */
    public static final byte DATA_SET_AUTO_BACK_CHARGE_ON      =  1;
    public static final byte DATA_SET_AUTO_BACK_CHARGE_OFF     =  0;

    public static final byte DATA_SET_DIRECTION_NONE           =  0;
    public static final byte DATA_SET_DIRECTION_FORWARD        =  1;
    public static final byte DATA_SET_DIRECTION_BACKWARD       =  2;
    public static final byte DATA_SET_DIRECTION_LEFT           =  3;
    public static final byte DATA_SET_DIRECTION_RIGHT          =  4;
}
