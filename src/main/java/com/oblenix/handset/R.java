package com.oblenix.handset;

public final class R {
  private R() {}

  public static final class color {
      public static final int black = 0x7f050021;
      public static final int purple_200 = 0x7f05004d;
      public static final int purple_500 = 0x7f05004e;
      public static final int purple_700 = 0x7f05004f;
      public static final int teal_200 = 0x7f05005c;
      public static final int teal_700 = 0x7f05005d;
      public static final int white = 0x7f050060;

    private color() {}
  }

  public static final class dimen {
      public static final int fab_margin = 0x7f06005a;

    private dimen() {}
  }

  public static final class drawable {
      public static final int aaa_logo = 0x7f070001;
      public static final int background = 0x7f070051;
      public static final int card_fail = 0x7f07005a;
      public static final int card_sus = 0x7f07005b;
      public static final int default_head = 0x7f07005c;
      public static final int ic_launcher_background = 0x7f07005d;
      public static final int ic_launcher_foreground = 0x7f07005e;
      public static final int logo = 0x7f07005f;
      public static final int network = 0x7f070060;
      public static final int progress_background = 0x7f07006d;
      public static final int start = 0x7f07006e;
      public static final int switch_track = 0x7f07006f;
      public static final int update = 0x7f070073;
      public static final int upload = 0x7f070074;

    private drawable() {}
  }

  public static final class id {
      public static final int attendance_size = 0x7f080047;
      public static final int bindText = 0x7f08004f;
      public static final int btn_group = 0x7f080053;
      public static final int cameraSwitch = 0x7f080056;
      public static final int camera_pic = 0x7f080057;
      public static final int card_result_pic = 0x7f080058;
      public static final int card_result_text = 0x7f080059;
      public static final int card_view = 0x7f08005a;
      public static final int dataSize = 0x7f080068;
      public static final int mac_adress = 0x7f0800a4;
      public static final int newwork_btn = 0x7f0800aa;
      public static final int progressBar = 0x7f0800bb;
      public static final int progress_text = 0x7f0800be;
      public static final int progress_view = 0x7f0800bf;
      public static final int textView2 = 0x7f080101;
      public static final int textView3 = 0x7f080102;
      public static final int textView5 = 0x7f080103;
      public static final int texture_preview = 0x7f080104;
      public static final int update_btn = 0x7f080112;
      public static final int upload_btn = 0x7f080113;
      public static final int vvvv = 0x7f08011e;

    private id() {}
  }

  public static final class layout {
      public static final int activity_main = 0x7f0b001c;
      public static final int progress_layout = 0x7f0b0024;

    private layout() {}
  }

  public static final class mipmap {
      public static final int ic_launcher = 0x7f0d0000;
      public static final int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
      public static final int action_settings = 0x7f0e001b;
      public static final int app_name = 0x7f0e001d;
      public static final int first_fragment_label = 0x7f0e001e;
      public static final int hello_first_fragment = 0x7f0e001f;
      public static final int hello_second_fragment = 0x7f0e0020;
      public static final int next = 0x7f0e0021;
      public static final int previous = 0x7f0e0022;
      public static final int second_fragment_label = 0x7f0e0026;

    private string() {}
  }

  public static final class style {
      public static final int AppTheme = 0x7f0f0006;
      public static final int AppTheme_Launcher = 0x7f0f0007;

    private style() {}
  }
}
