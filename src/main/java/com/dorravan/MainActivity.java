/*
 * Android screen of a loan-investment return calculator: it reads rate, fee, term, amount and
 * reward inputs plus three choice controls, and recomputes the yield figures on every change. Each
 * text watcher, the month/day radio group and both spinners lead into calculate. calculate
 * re-reads every input from the views rather than from the cached string fields, so the order of
 * edits does not matter. The total-amount and total-award fields derive an average reward
 * percentage into et_award, whose own watcher then triggers another recalculation. A dropdown
 * popup menu offers sharing, an about page and exit, and pause and resume are reported to the
 * MobclickAgent analytics agent.
 */
package com.dorravan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算器的主页面
 *
 */
public class MainActivity extends Activity {
    
    /**
     * Whether this holds a yearly or a daily rate depends on the sp_apr_type selection.
     */
    private EditText et_apr;//利率
    private EditText et_manage;//管理费
    private EditText et_tender;//投资金额
    private EditText et_timelimit;//投资期数
    /**
     * Holds a percentage of the invested amount; the user can type it, but either total field
     * overwrites it whenever it changes.
     */
    private EditText et_award;//平均奖励提成比例
    private EditText et_totalamount;//投资总额
    private EditText et_totalaward;//总奖励
    
    private RadioGroup rg;
    private RadioButton rb_mon,rb_day;//按月或日选项按钮
    
    private TextView tv_annualrate;//年化利率
    private TextView tv_monthlyrate;//月利率
    private TextView tv_compoundrate;//年化复利
    private TextView tv_monthlycompoundrate;//月复利

    private TextView tv_result_earn;//总收益
    private TextView tv_result_award;//总奖励
    
    private ImageView iv_more;//菜单按钮
    private ListView popupMenuList;
    private PopupWindow popupMenu;//菜单的弹窗
    
    private Spinner sp_apr_type;//利率选择
    private Spinner sp_repayment_type;//按还款方式的选择
    
    /**
     * Selections stored as strings of small integers: spinner positions for the first two, and 0
     * for months or 1 for days for the last.
     */
    private String repayment_type = "0";//还款方式
    private String apr_type = "0";//利率类型
    private String timelimit_type = "0";//期数类型 按月或按天

    /**
     * calculate overwrites these five from the views before reading them, so their initial values
     * never reach any result.
     */
    private String rate = "0";
    private String management = "0";
    private String timelimit = "0";
    private String tender = "10000";
    private String award = "0";
    
    @Override
    protected void onPause() {
        super.onPause();
        // Matched by the onResume report below, bracketing the time this screen is in the
        // foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // The menu button's listener shows popupMenu, so the popup is built first.
        initPopupwindow();//初始化弹窗
        
        iv_more = this.findViewById(R.id.calculator_iv_more);
        iv_more.setOnClickListener(new View.OnClickListener() {//菜单按钮监听接口
            @Override
            public void onClick(View v) {
                // A second tap while the menu is open does nothing; showAsDropDown anchors the
                // popup just below the button with no offset.
                if(!popupMenu.isShowing()){
                    //设置在准确位置显示
                    popupMenu.showAsDropDown(iv_more, 0, 0);
                }
            }
        });
        
        initView();//初始化视图
        
    }
    
    /**
     * 添加弹窗菜单填充的数据
     */
    private List<Map<String,String>> getData(){
        // Each map has the single key text, which the adapter binds to the item view; the list
        // order fixes the positions handled by onItemClickListener: 0 share, 1 about, 2 exit.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        
        Map<String,String> map1 = new HashMap<String, String>();
        map1.put("text", "分享到");//添加一项
        data.add(map1);
        
        Map<String,String> map2 = new HashMap<String, String>();
        map2.put("text", "关于我们");//添加一项
        data.add(map2);
        
        Map<String,String> map3 = new HashMap<String, String>();
        map3.put("text", "退出");//添加一项
        data.add(map3);
        return data;
        
    }
    
    /**
     * 弹窗的初始化
     */
    private void initPopupwindow(){
        // Inflated without a parent because the view becomes the content of a PopupWindow rather
        // than part of this layout.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu, null);//获取窗体视图
        
        SimpleAdapter adapter = new SimpleAdapter(this, getData(), 
                R.layout.popupmenu_item, new String[]{"text"},new int[]{R.id.popupMenuItem});//适配器
        
        popupMenuList = popupView.findViewById(R.id.popupmenuList);
        popupMenuList.setAdapter(adapter);
        popupMenuList.setOnItemClickListener(onItemClickListener);
        
        popupMenu = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popmenu_bg));//设置图片背景
        // The background drawable together with outside touch lets a tap outside the popup close
        // it; focusable lets the list receive input.
        popupMenu.setOutsideTouchable(true);
        popupMenu.setAnimationStyle(android.R.style.Animation_Dialog);
        popupMenu.update();
        popupMenu.setTouchable(true);//设置可触摸
        popupMenu.setFocusable(true);//设置窗体获得焦点
    }
    
    /**
     * 初始化视图
     */
    private void initView(){
        rg = this.findViewById(R.id.calculator_rg);
        rb_mon = this.findViewById(R.id.calculator_rb_mon);
        rb_day = this.findViewById(R.id.calculator_rb_day);
        
        // Checked before the listener below is attached, so this initial choice does not call
        // calculate while the spinners and fields are still unassigned.
        rb_mon.setChecked(true);
        
        //按日或月计息的选择监听
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // In day mode calculate ignores the repayment spinner and uses its own day
                // formula.
                if(checkedId == rb_mon.getId()){
                    timelimit_type = "0";
                }else if(checkedId == rb_day.getId()){
                    timelimit_type = "1";
                }
                calculate();
            }
        });
        
        sp_apr_type = this.findViewById(R.id.calculator_sp_apr_type);
        List<String> apr_list = new ArrayList<String>();
        apr_list.add("年利率");
        apr_list.add("日利率");
        // Position 0 means a yearly rate and 1 a daily one; calculate compares the position string
        // with 1 to scale by 360.
        SpinnerAdapter aprAdapter = new SpinnerAdapter(this, apr_list);
        sp_apr_type.setAdapter(aprAdapter);
        sp_apr_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//选择监听
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                calculate();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        sp_repayment_type = this.findViewById(R.id.calculator_sp_repayment_type);
        List<String> repayment_list = new ArrayList<String>();
        // Positions 0 to 3 become cases 0 to 3 of the switch in calculate, so this order must stay
        // in step with it.
        repayment_list.add("按月还本息");
        repayment_list.add("按季还本息");
        repayment_list.add("月还息到期还本");
        repayment_list.add("到期还本息");
        SpinnerAdapter repaymentAdapter = new SpinnerAdapter(this, repayment_list);
        sp_repayment_type.setAdapter(repaymentAdapter);
        sp_repayment_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//选择监听
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                calculate();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        et_award = this.findViewById(R.id.calculator_et_award);//平均奖励
        et_award.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The two total watchers below also write et_award, so their edits trigger this
                // method too.
                calculate();
            }
        });
        
        et_totalamount = this.findViewById(R.id.calculator_et_totalamount);//投资总额
        et_totalamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 获取修改后的值，判断投资总额的值是否有效
                String changed_totalamount = s.toString();
                // An empty field counts as zero.
                if (changed_totalamount == null || changed_totalamount.equals("")) {
                    changed_totalamount = "0";
                }
                // et_totalaward is assigned later in initView; that is fine because watchers only
                // fire after initView has returned.
                String changed_totalaward = et_totalaward.getText().toString();
                if (changed_totalaward == null || changed_totalaward.equals("")) {
                    changed_totalaward = "0";
                }

                // An amount of zero ("0", "0.0", ".") gives a 0% award instead of a division by zero.
                if(null != changed_totalamount && toFloat(changed_totalamount) != 0){
                    //换算成百分比，保留两位小数
                    String result = ""+Math.round((toFloat(changed_totalaward)
                            /toFloat(changed_totalamount)*10000))/100.0;
                    // Example: award 150 on amount 10000 gives 150/10000*10000 = 150, rounded and
                    // divided by 100.0 to 1.5. Setting et_award fires its own watcher, so
                    // calculate runs from there and again below.
                    et_award.setText(result);
                }else{
                    // A zero or unparsable amount shows a 0 percent reward.
                    et_award.setText("0");
                }
                
                calculate();
            }
        });
        
        et_totalaward = this.findViewById(R.id.calculator_et_totalaward);//总奖励
        et_totalaward.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String changed_totalaward = s.toString();//总奖励是否有效
                if (changed_totalaward == null || changed_totalaward.equals("")) {
                    changed_totalaward = "0";
                }
                
                String changed_totalamount = et_totalamount.getText().toString();
                // Same rule as the amount watcher: an empty or non-numeric amount parses as 0 and
                // yields 0.
                if(null != changed_totalamount && toFloat(changed_totalamount) != 0){
                    String result = ""+Math.round((toFloat(changed_totalaward)
                            /toFloat(changed_totalamount)*10000))/100.0;
                    et_award.setText(result);
                }else{
                    et_award.setText("0");
                }
                calculate();
            }
        });
        
        et_apr = this.findViewById(R.id.calculator_et_apr);//利率
        et_manage = this.findViewById(R.id.calculator_et_manage);
        et_timelimit = this.findViewById(R.id.calculator_et_timelimit);
        et_tender = this.findViewById(R.id.calculator_et_tender);
        
        // Each field gets its own watcher instance, and every one of them just calls calculate.
        et_apr.addTextChangedListener(new MyTextWatcher());
        et_manage.addTextChangedListener(new MyTextWatcher());
        et_timelimit.addTextChangedListener(new MyTextWatcher());
        et_tender.addTextChangedListener(new MyTextWatcher());
        
        tv_annualrate = this.findViewById(R.id.calculator_tv_annualrate);
        tv_monthlyrate = this.findViewById(R.id.calculator_tv_monthlyrate);
        tv_compoundrate = this.findViewById(R.id.calculator_tv_compoundrate);
        tv_monthlycompoundrate = this.findViewById(R.id.calculator_tv_monthlycompoundrate);
        tv_result_earn = this.findViewById(R.id.calculator_tv_result_earn);
        tv_result_award = this.findViewById(R.id.calculator_tv_result_award);
    }
    
    /**
     * 弹窗的点击监听事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                switch(position) {//根据位置分项处理事件
                case 0:
                    // The plain-text share goes through a chooser so the user picks the target
                    // app.
                    Intent intent = new Intent(Intent.ACTION_SEND);// 启动分享发送的属性
                    intent.setType("text/plain");// 分享发送的数据类型
                    intent.putExtra(Intent.EXTRA_SUBJECT, "我的分享");// 分享的主题
                    intent.putExtra(Intent.EXTRA_TEXT, "我使用了网贷计算器，从而使我的网贷投资收益一目了然，" +
                            "遇到好标可以快、准、狠的出击，你也来试试吧~！http://www.p2p-calc.example/release/calc/loancalc.apk");// 分享的内容
                    startActivity(Intent.createChooser(intent, "分享到"));// 目标应用选择对话框的标题
                    break;
                case 1:// 关于我们
                    Intent aboutIntent = new Intent(MainActivity.this,SoftAboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                case 2://退出
                    // Finishing closes only this activity.
                    MainActivity.this.finish();
                    break;
                }
                // Runs for whatever position was tapped, including after finish.
                popupMenu.dismiss();//处理完后弹窗消失
        }
        
    };
    
    /**
     * 计算方法
     */
    private void calculate() {
        
        //还款方式选择
        repayment_type = "" + sp_repayment_type.getSelectedItemPosition();
        
        //利率方式选择
        apr_type = "" + sp_apr_type.getSelectedItemPosition();
        System.out.println("apr_type = "+apr_type);
        
        //利率
        rate = et_apr.getText().toString();
        // Blank fields become 0; text such as "." is not blank but reaches toFloat, which also
        // maps it to 0.
        if (rate == null || rate.equals("")) {
            rate = "0";
        }
        
        //管理费
        management = et_manage.getText().toString();
        if (management == null || management.equals("")) {
            management = "0";
        }
        
        //期数
        timelimit = et_timelimit.getText().toString();
        if (timelimit == null || timelimit.equals("")) {
            timelimit = "0";
        }
        
        //投资额
        tender = et_tender.getText().toString();
        if (tender == null || tender.equals("")) {
            tender = "0";
        }
        
        //奖励
        award = et_award.getText().toString();
        if (award == null || award.equals("")) {
            award = "0";
        }
        
        // Stays 0 when the guard below skips the switch, so the rate labels then show 0.0%.
        double totalYearRate = 0.0;//总年利
        float yearRate = toFloat(rate);//年利
        // A daily rate times 360 gives the yearly figure: 0.05 becomes 18.
        if(apr_type.equals("1")){//日利率换算成年利率
            yearRate = yearRate*360;
        }
        // prize is a percentage of the invested amount.
        float prize = toFloat(award);//奖励
        float fee = toFloat(management)/100;//费用
        float money = toFloat(tender);//投资金额
        float limitTime = toFloat(timelimit);//投资期限
        
        // The management fee is a percentage of the interest: fee 10 turns a yearly rate of 12
        // into 12*0.9 = 10.8.
        yearRate = yearRate*(1-fee);
        
        // This is the spinner position; -1, meaning nothing selected, matches no case and leaves
        // the results at 0.
        int type = Integer.valueOf(repayment_type);
        if (timelimit_type.equals("1")) {//按天计息
            // Day mode overrides the repayment choice with case 4.
            type = 4;
        }
        
        System.out.println("type = "+type);
        
        double flYearRate = 0;//最终年化利率
        double earnMoney = 0;//收益额
        // Both must be positive: the formulas divide by limitTime and by a power difference that
        // is zero at a zero rate.
        if (limitTime > 0 && yearRate > 0) {//计算各种方式的收益
            switch(type) {
            case 0:
                //按月还本息的算法
                totalYearRate = 24.0*prize/(1+limitTime)
                        +yearRate;
                // The reward is spread as 24*prize/(1+limitTime): prize 1 over 12 months adds
                // 24/13 ≈ 1.85 points. With rate 12 and no reward this gives (1.01^12 - 1)*100 ≈
                // 12.68.
                flYearRate = (Math.pow(1+(totalYearRate/1200), 12)-1)*100;
                //等额本息的收益额
                if (yearRate > 0) {
                    // Equal monthly installment times the months, minus the principal, plus the
                    // reward: 10000 at 12 for 12 months pays 888.49 a month, so earnings are about
                    // 661.85.
                    earnMoney = money * yearRate / 1200
                            * Math.pow(1 + yearRate / 1200, limitTime)
                            / (Math.pow(1 + yearRate / 1200, limitTime) - 1)
                            * limitTime - money + money*prize/100;
                } else {
                    earnMoney =  Math.round(money*prize)/100;
                }
                break;
            case 1:
                //按季还本息的算法
                double season = Math.ceil(limitTime/3);
                // season counts quarters rounded up (12 months give 4, 13 give 5); 10000 at 12 for
                // 12 months earns 10000*12*5/800 = 750 before the reward.
                earnMoney = money*yearRate*(1+season)/800+money*prize/100;
                totalYearRate = (yearRate*3+prize*24/(limitTime/3+1))/3;
                // Quarterly compounding of the combined rate: 12 gives (1.03^4 - 1)*100 ≈ 12.55.
                flYearRate = (Math.pow(1+(totalYearRate/400),4)-1)*100;
                break;
            case 2:
                //月还息到期还本的算法
                earnMoney = money*yearRate*limitTime/1200+money*prize/100;
                // Simple interest plus reward: 10000 at 12 for 12 months earns 1200.
                totalYearRate = (yearRate*limitTime+prize*12)/limitTime;
                // Compounds the whole-term rate 12/limitTime times a year: 12 over 6 months gives
                // (1.06^2 - 1)*100 = 12.36, and over 12 months exactly 12.
                flYearRate = (Math.pow(1+(totalYearRate/1200*limitTime), 12/limitTime)-1)*100;
                break;
            case 3:
                //到期还本息的算法
                earnMoney = money*yearRate*limitTime/1200+money*prize/100;
                // Earnings match case 2; here the reward is annualised as prize*12/limitTime.
                totalYearRate = (yearRate+prize*12/limitTime);
                flYearRate = (Math.pow(1+(totalYearRate/1200*limitTime), 12/limitTime)-1)*100;
                break;
            case 4:
                //按天计息的算法
                totalYearRate = yearRate+prize/limitTime*360;
                // Simple interest on a 360-day year: 10000 at 12 for 30 days earns 100.
                earnMoney = money*yearRate*limitTime/(360*100)+money*prize/100;
                // Compounding uses a 365-day year, unlike the 360 days used for earnings.
                flYearRate = (Math.pow(1+(totalYearRate/(100*365)*limitTime),365/limitTime)-1)*100;
                break;
            }
            // Rounded to cents: 661.8534 becomes 661.85.
            tv_result_earn.setText("总收益：" + Math.round(earnMoney*100)/100.0 + "元 ");//保留两位小数
        } else {//没有投资期或利率为零时只算奖励
            // Without a positive term and rate only the reward counts: 10000 with prize 1.5 shows
            // 150.0.
            tv_result_earn.setText("总收益："+Math.round(money*prize)/100.0 + "元 ");
        }
        tv_annualrate.setText(Math.round(totalYearRate*100)/100.0+"%");
        // The monthly figures are the yearly ones divided by 12, not compounded: 12 shows 1.0%.
        tv_monthlyrate.setText(Math.round(totalYearRate/12*100)/100.0+"%");
        tv_compoundrate.setText(Math.round(flYearRate*100)/100.0+"%");
        tv_monthlycompoundrate.setText(Math.round(flYearRate/12*100)/100.0+"%");
        
        // Set in both branches, so the reward line always reflects the current amount and
        // percentage.
        tv_result_award.setText("（含奖励 ："+Math.round(money*prize)/100.0 + "元）");
    }
    
    /**
     * 输入转成数字，只有小数点或负号这样未输完的值按0计算
     */
    private static float toFloat(String value) {
        // Only NumberFormatException is caught, so partial entries such as ".", "-" or "1e" count
        // as 0 instead of stopping the watcher.
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    /**
     * 实现TextWatcher接口
     *
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Shared by the rate, fee, term and amount fields; the two empty callbacks are required by
         * TextWatcher.
         */
        @Override
        public void afterTextChanged(Editable s) {
            calculate();//变化之后计算
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    }

}
