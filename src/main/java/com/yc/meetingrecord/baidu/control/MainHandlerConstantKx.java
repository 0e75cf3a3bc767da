/*
 * Integer message codes describing speech-synthesis and UI state.
 */
package com.yc.meetingrecord.baidu.control;

/**
 * 合成状态的常量
 */
public interface MainHandlerConstantKx {
	int PRINT = 0;
	int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
	int INIT_SUCCESS = 2;
}
