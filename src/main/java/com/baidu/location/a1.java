/*
 * Holds constants for the location service: a service name string, a temp-data directory path
 * under external storage, and a table of int codes. Every field is implicitly public, static and
 * final because it is declared in an interface.
 */
package com.baidu.location;

import android.os.Environment;

/**
 *  位置服务基础的参数类
 */
interface a1 {

    public static String o = "baidu_location_service";

    /**
     * Built once, when the interface is first initialized, from whatever external storage path the
     * device reports at that moment.
     */
    public static String P = Environment
            .getExternalStorageDirectory().getPath() + "/baidu/tempdata";

    /**
     * These are compile-time constants, so their values are copied into code that uses them. Some
     * values repeat, such as S and void_, which are both 1.
     */
    public int A = 62;
    public int B = 91;
    public int byte_ = 203;
    public int C = 71;
    public int c_3 = 26;
    public int case_ = 25;
    public int char_ = 2;
    public int D = 41;
    public int d_2 = 12;
    public int E = 81;
    public int e_2 = 14;
    public int else_ = 111;
    public int F = 56;
    public int f_2 = 202;
    public int g_2 = 24;
    public int G = 54;
    public int goto_ = 208;
    public int H = 301;
    public int h_2 = 204;
    public int I = 55;
    public int i = 209;
    public int J = 51;
    public int j_2 = 0;
    public int k_2 = 42;
    public int K = 53;
    public int l_2 = 52;
    public int L = 13;
    public int b = 43;
    public int long_ = 92;
    public int m = 110;
    public int w = 15;
    public int M = 12000;
    public int n_2 = 31;
    public int N = 22;
    public int O = 65;
    public int p_2 = 206;
    public int Q = 207;
    public int q_2 = 3;
    public int R = 21;
    public int r_2 = 101;
    public int S = 1;
    public int s_2 = 57;
    public int T = 61;
    public int t_2 = 28;
    public int U = 64;
    public int u_3 = 23;
    public int v_3 = 27;
    public int V = 5120;
    public int void_ = 1;
    public int W = 205;
    public int X = 11;
    public int x_2 = 4;
    public int y_2 = 63;
    public int z_2 = 201;
}
