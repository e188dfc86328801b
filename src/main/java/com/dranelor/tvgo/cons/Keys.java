/*
 * Holds shared string constants that the existing comments group into locally stored values and
 * Intent parameters. The string value, not the field name, is the real key. Changing a value
 * therefore leaves anything saved under the old value unreachable.
 */
package com.dranelor.tvgo.cons;

public class Keys {
    //本地变量
    public static final String Local_UploadTheme = "Local_UploadTheme";
    public static final String Local_Theme = "Local_Theme";
    public static final String Local_TTS = "Local_TTS";
    /**
     * The value begins with Local1_, unlike the field name, and several later values do the same;
     * code must use the constant, never a literal built from the field name.
     */
    public static final String Local_PlayProgress = "Local1_PlayProgress";
    public static final String Local_VideoUrl = "Local_VideoUrl";

    //欢迎图片
    public static final String Local_WelcomeCover = "Local_WelcomeCover1";

    //三个学段的进度
    public static final String Local_Progress_Primary = "Local1_Progress_Primary";
    public static final String Local_Progress_Junior = "Local1_Progress_Junior";
    public static final String Local_Progress_Senior = "Local1_Progress_Senior";

    public static final String Local_Auth = "Local1_Auth";

    //Intent中参数和变量
    public static final String Activity_Params = "Activity_Params";
    public static final String Activity_Desc = "Activity_Desc";
    public static final String Activity_Error = "Activity_Error";
    public static final String Activity_Intent = "Activity_Intent";
    public static final String Activity_Index = "Activity_Index";
    public static final String Activity_IsTest = "Activity_IsTest";
}
