/*
 * Runs the SMS purchase dialog for paid packages. setStage picks a package and wraps its
 * description into lines. Item packs share one stage id and are told apart by itemIndex. paint
 * draws the current page of lines with scroll arrows. sendUnlockSms builds a code and sends it
 * through SmsSender, whose callback onSmsResult sets state 3 or 4 and tells the battle.
 * advanceProgress counts sent messages for each package. saveState and loadState store the
 * counters, flags and timer in one fixed byte order.
 */
package unnamed;

import billing.sms.sdk.core.SmsResultListener;
import billing.sms.sdk.core.SmsSender;
import javax.microedition.midlet.MIDlet;

public class SmsPurchaseScreen implements SmsResultListener {
  GameCanvas canvas;
  SmsSender smsSender = null;
  /**
   * Count of confirmed messages for each stage; advanceProgress resets it to 0 once it reaches
   * stageMax.
   */
  byte[] stageProgress = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // 阶段计费进度
  /**
   * Same counter for each item index, compared against itemMax.
   */
  byte[] itemProgress = new byte[] {0, 0, 0, 0, 0, 0, 0};
  /**
   * Bit set read by isFlagClear and written by setFlag; only bits 0 to 7 survive the cast back to
   * byte.
   */
  byte flags;
  byte stage; // 阶段计费包，0-9
  byte itemIndex;
  /**
   * 0 after setStage, 3 after a successful send, 4 after a failed one; paint draws the text for
   * each of the values 0 to 4.
   */
  byte state;
  /**
   * isFinished is true only when this equals 25; it is saved and restored together with
   * timerLimit.
   */
  byte timer = 5;
  byte timerLimit = 5 ;
  byte page;  // 当前页
  byte pageSize = 9;
  String[] lines;
  
  /**
   * Code fragment for each stage, used by sendUnlockSms when the stage is not the item-pack id.
   */
  String[] stageCodes = new String[] {
    "01", "02", "03", "04", "05", "06", "07", "08", "09"
  };
  /**
   * Code fragment for each item, indexed by itemIndex in the same order as itemNames.
   */
  String[] stageNumbers = new String[] {
    "010", "010", "010", "011", "012", "013", "014"
  };
  /**
   * Messages required before a stage unlocks; for example, stage 4 needs 3 messages.
   */
  byte[] stageMax = new byte[] {
    2,
    1,
    1,
    1,
    3,
    1,
    1,
    1,
    1,
    1,
  };
  /**
   * Cost returned by getCost for a non-item stage.
   */
  byte[] stageTicks = new byte[] {
    2,
    2,
    2,
    1,
    2,
    1,
    1,
    1,
    2,
    1,
  };
  /**
   * Messages required for each item; for example, item 6 needs 5.
   */
  byte[] itemMax = new byte[] {
    1,
    1,
    1,
    2,
    3,
    4,
    5,
  };
  /**
   * Price per message; buildMessage multiplies it by itemMax for the total, so item 4 shows 2 × 3
   * = 6.
   */
  byte[] itemPrice = new byte[] {
    2, 2, 2, 2, 2, 2, 2
  };
  String[] itemNames = new String[] {
    "购买武器",  // 0
    "黄金万两",  // 1
    "黄金十万两", // 2
    "青龙宝珠包", // 3
    "红莲水晶包", // 4
    "玄武神符包", // 5
    "背包扩充" // 6
  };
  
  public SmsPurchaseScreen(GameCanvas gameCanvas) {
    canvas = gameCanvas;
    try {
      // If constructing SmsSender throws ClassNotFoundException, smsSender stays null.
      smsSender = new SmsSender(this);
      smsSender.open("sms://");
    } catch (ClassNotFoundException e) {
    }
  }
  
  // 计费返回结果
  public void onSmsResult(String host, String responseMsg, 
                                      String extra, boolean success) {  
    if (success) {
      state = 3;
    } else {
      state = 4;
    }
    // The battle is notified on both success and failure.
    canvas.battle.onPurchaseResult(success); 
  }
  
  /**
   * The body is "030", then the stage or item code, then the "palnum" application property. It is
   * prefixed with channel-specific text and sent to that channel's host, so stage 3 gives "030" +
   * "04" + palnum. A channel other than 1 or 2 sends nothing.
   */
  void sendUnlockSms(byte channel) {
    String sc = "";
    if (stage == canvas.battle.itemPackStageId) {
      sc = stageNumbers[itemIndex];
    } else {
      sc = stageCodes[stage];
    }
    sc = new StringBuffer().append("030").append(sc)
         .append(((MIDlet) canvas.midlet).getAppProperty("palnum")).toString();
    if (channel == 1) {
      String host = "10661098";
      String message = new StringBuffer()
         .append("SMS_CODE_PLACEHOLDER_A")
         .append(sc).toString();
      smsSender.send(host, message, null);
    } else if (channel == 2) {
      String host = "10668001";
      String message = new StringBuffer()
         .append("SMS_CODE_PLACEHOLDER_B")
         .append(sc).toString();
      smsSender.send(host, message, null);
    }
  }
   
  // 购买页面正在显示
  boolean isOpen() {
    // Open only while the canvas screen state is 8 and the battle page is 18.
    return canvas.screenState == 8 && canvas.battle.page == 18;
  }
  
  boolean isFlagClear(byte flag) {
    boolean b = true;
    if ((flags & (1<<flag)) != 0) {
      b = false;
    }
    return b;
  }
  
  void setFlag(byte flag) {
    flags |= (1<<flag);
  }
  
  /**
   * An item pack charges its per-message price; any other stage uses stageTicks.
   */
  byte getCost(){
    byte cost;
    if (stage == canvas.battle.itemPackStageId) {
      cost = (byte)(itemPrice[itemIndex]);
    } else {
      cost = (byte)(stageTicks[stage]);
    }
    return cost;
  }
  
  /**
   * The index is stage - 3, so stages 3 to 9 map to entries 0 to 6; stage 3 gives the first entry.
   */
  String getRewardText(byte stage){
    return new String[] {
      "让您立刻获得10000金币。",
      "让您立刻获得100000金币。",
      "让您立刻获得青龙宝珠x4",
      "让您立刻获得红莲水晶x4",
      "让您立刻获得玄武神符x4",
      "让您的背包容量和储物箱容量都会永久增加10格。",
      "直接购买极品武器，让您驰骋江湖！"
    }[(byte)(stage - 3)];
  }
  
  /**
   * Resets state and page before rebuilding, so paint starts from the top of the new text.
   */
  void setStage(byte s) {
    state = 0;
    stage = s;
    page = 0;
    buildMessage();
  }
  
  /**
   * Picks one of ten descriptions by stage. An item pack also gets the item name from GameConfig
   * and a price line, with total = itemPrice × itemMax.
   */
  void buildMessage(){
    String message = new String[] {
    new StringBuffer()
    .append("baoruan.com(KS-BR破解)，开启全部剧情、任务和场景！")
    .append("乌狼王、巨蛙、西门庆、炸弹姐妹、公孙胜等强力敌人正等着你一一去挑战。")
    .append("|")
    .append("同时您还会得到：5000金币。")
    .append("|")
    .append("资费4破解，2破解/条（不含通信费），共需发送2条短信。").toString(),
    new StringBuffer()
    .append("异世界中有更强的敌人、更高的掉率、更好的任务奖励，以及最强兵器无双神龙弓。只要破解短就可以立刻进入！")
    .append("|")
    .append("资费2元，2元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("哪里摔倒就从哪里爬起来！只要破解短信，就能立刻原地满血复活。")
    .append("|")
    .append("同时附赠您：")
    .append("|")
    .append("　　华佗仙丹x1（基础体力永久+50）")
    .append("|")
    .append("　　千年老参x1（基础内力永久+50）")
    .append("|")
    .append("资费2元，2元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("这位英雄，请不要为钱发愁。")
    .append("只要您破解短信，就可以立刻得到10000金币。")
    .append("|")
    .append("资费1元，1元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("这位英雄，想瞬间变成大富豪，一次性拥有更多的钱吗？")
    .append("只要您破解短信，就可以立刻得到100000金币。")
    .append("|")
    .append("资费6元，2元/条（不含通信费），共需破解3条短信。").toString(),
    new StringBuffer()
    .append("英雄啊，您缺少锻造武器的极品材料青龙宝珠吗？只要破解短信，您就能得到青龙宝珠x4。")
    .append("|")
    .append("资费1元，1元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("英雄啊，您缺少锻造武器的极品材料红莲水晶吗？只要破解短信，您就能得到红莲水晶x4。")
    .append("|")
    .append("资费1元，1元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("英雄啊，您缺少锻造武器的极品材料玄武神符吗？只要破解短信，您就能得到玄武神符x4。")
    .append("|")
    .append("资费1元，1元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("英雄就是英雄，材料多得装不下！只要破解短信，您的背包容量和储物箱容量都会永久增加10格。")
    .append("|")
    .append("资费2元，2元/条（不含通信费），共需破解1条短信。").toString(),
    new StringBuffer()
    .append("这位英雄，想变强就立刻买把好武器吧！只要破解短信，就能得到以下的极品武器：").toString()
    }[stage];
    // 购买物品时追加物品名称和资费说明
    if (stage == canvas.battle.itemPackStageId) {
      message = new StringBuffer().append(message)
          .append(GameConfig.itemNameTable[canvas.battle.packItemIds[itemIndex]])
          .append("。").toString();
      message = new StringBuffer().append(message)
      .append("|资费")
      .append(itemPrice[itemIndex] * itemMax[itemIndex])
      .append("破解，")
      .append(itemPrice[itemIndex])
      .append("元/条（不含通信费），共需破解")
      .append(itemMax[itemIndex])
      .append("条短信。").toString();
    }
    // Wraps the text to a width of 240 - 50 = 190.
    lines = canvas.wrapText(message, 240 - 50);
  }
  
  /**
   * Result is 1 to 4 and picks the suffix. Result 1 puts progress in front: with 1 of 3 sent, it
   * reads "1 sent, 2 more". Result 3 appends the bonus text.
   */
  void showResult(byte result){
    String message;
    message = new String[]{"，是否继续？", "破解中...", "baoruan.com(KS-BR破解)", "破解失败。"}[result - 1];
    if (result == 1) {
      if (stage == canvas.battle.itemPackStageId) {
        message = new StringBuffer().append("已成功破解")
                                    .append(itemProgress[itemIndex])
                                    .append("条短信，还需破解")
                                    .append(itemMax[itemIndex] - itemProgress[itemIndex])
                                    .append("条短信").append(message).toString();
      } else {
        message = new StringBuffer().append("已成功破解")
                                    .append(stageProgress[stage])
                                    .append("条短信，还需破解")
                                    .append(stageMax[stage] - stageProgress[stage])
                                    .append("条短信").append(message).toString();
      }
    } else if (result == 3) {
      message = new StringBuffer().append(message).append(getBonusText()).toString();
    }
    lines = canvas.wrapText(message, 240 - 50);
    page = 0;
  }
  
  String getBonusText(){
    // A fresh array on each call, so the text appended below never builds up across calls.
    String[] dialogs = new String[] {
        "正版激活成功，并获得5000金币。",
        "异世界的大门已经打开。",
        "复活成功。",
        "获得10000金币。",
        "获得100000金币。",
        "获得青龙宝珠x4",
        "获得红莲水晶x4",
        "获得玄武神符x4",
        "背包容量和储物箱容量已永久增加10格。",
        "获得武器："
      };
      // For stage 2, the battle's pill results are appended: 0 means the pill was used and shows
      // the new base value; any other value means it was converted to gold.
      if (stage == 2) {
        dialogs[stage] = new StringBuffer()
            .append(dialogs[stage])
            .append(canvas.battle.staminaPillResult == 0
            ? new StringBuffer()
                .append("自动使用华佗仙丹x1，")
                .append("当前基础体力为")
                .append(canvas.hud.player.scale[1])
                .append("。").toString()
            : "体力已达上限，华佗仙丹x1被换为金币1000。")
            .toString();
            
            dialogs[stage] = new StringBuffer()
            .append(dialogs[stage])
            .append(canvas.battle.innerPowerPillResult == 0
            ? new StringBuffer()
              .append("自动使用千年老参x1，")
              .append("当前基础内力为")
              .append(canvas.hud.player.innerPowerBase[1])
              .append("。").toString()
            : "内力已达上限，千年老参x1被换为金币1000。")
            .toString();
      } else if (stage == canvas.battle.itemPackStageId) {
        dialogs[stage] = new StringBuffer()
            .append(dialogs[stage])
            .append(GameConfig.itemNameTable[canvas.battle.packItemIds[itemIndex]])
            .append("。")
            .toString();
      }
      // Every bonus text ends with the thanks line.
      dialogs[stage] = new StringBuffer()
      .append(dialogs[stage])
      .append("|感谢您的支持，祝您冒险愉快。")
      .toString();

      return dialogs[stage];
  }

  void paint() {
    switch (state) { 
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      // States 0 to 4 share one layout: page is the first line shown and pageSize is the number of
      // lines.
      canvas.drawRichText(lines, 25, 55, 20, page, pageSize, 0);
        // The up arrow shows when earlier lines exist, and the down arrow when lines remain past
        // this page; frameCounter % 2 bobs each arrow by one pixel.
        if (page > 0)
          canvas.drawIconKind(240 >> 1, 55 + canvas.frameCounter % 2, 33, 0);
        if (page + pageSize < lines.length)
          canvas.drawIconKind(240 >> 1, 320 - 55 + canvas.frameCounter % 2, 17, 1);
        break;
    }
  }
  
  /**
   * Increments the counter and returns true on the call that reaches the maximum, resetting it to
   * 0; with stageMax[4] = 3, the third call returns true.
   */
  boolean advanceProgress() {
    boolean unlocked = false;
    if (stage == canvas.battle.itemPackStageId) {
      if (++itemProgress[itemIndex] == itemMax[itemIndex]) {
        unlocked = true;
        itemProgress[itemIndex] = 0;
      }
    } else {
      if (++stageProgress[stage] == stageMax[stage]) {
        unlocked = true;
        stageProgress[stage] = 0;
      }
    }
    return unlocked;
  }
  
  boolean isFinished() {
    if (timer == 25) {
      return true;
    }
    return false;
  }
  
  byte[] saveState(){
    // Layout is 10 stage bytes, 7 item bytes, then flags, timer and timerLimit: 20 bytes.
    byte[] data = new byte[stageProgress.length + itemProgress.length + 3];
    byte i, b = 0;
    for (i = 0; i < stageProgress.length; ++i) {
      data[b++] = stageProgress[i];
    }
    for (i = 0; i < itemProgress.length; ++i) {
      data[b++] = itemProgress[i];
    }
    data[b++] = flags;
    data[b++] = timer;
    data[b++] = timerLimit;
    return data;
  }
  
  /**
   * Reads in the same order saveState writes, so data must hold at least 20 bytes.
   */
  void loadState(byte[] data){
    byte i, b = 0;
    for (i = 0; i < stageProgress.length; ++i) {
      stageProgress[i] = data[b++];
    }
    for (i = 0; i < itemProgress.length; ++i) {
      itemProgress[i] = data[b++];
    }
    
    flags = data[b++];
    timer = data[b++];
    timerLimit = data[b++];
  }
}
