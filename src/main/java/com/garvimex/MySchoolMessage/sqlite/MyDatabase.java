package com.garvimex.MySchoolMessage.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * 省份和城市 (选家乡用). 第一次打开时由下面的表建库.
 */
public class MyDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "xiaoxiao_city.db";
	private static final int VERSION = 1;

	/** 省级行政区: 名称|主要城市(直辖市, 港澳为区) */
	private static final String[] DATA = {
		"北京|东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,昌平区",
		"天津|和平区,河西区,南开区,河北区,滨海新区",
		"上海|黄浦区,徐汇区,静安区,浦东新区,闵行区,杨浦区",
		"重庆|渝中区,江北区,沙坪坝区,九龙坡区,南岸区,万州区",
		"河北|石家庄,唐山,秦皇岛,邯郸,保定,张家口,承德,沧州,廊坊",
		"山西|太原,大同,阳泉,长治,晋城,运城,临汾",
		"辽宁|沈阳,大连,鞍山,抚顺,丹东,锦州,营口",
		"吉林|长春,吉林,四平,通化,白山,延边",
		"黑龙江|哈尔滨,齐齐哈尔,牡丹江,佳木斯,大庆",
		"江苏|南京,无锡,徐州,常州,苏州,南通,扬州,镇江",
		"浙江|杭州,宁波,温州,嘉兴,湖州,绍兴,金华,台州",
		"安徽|合肥,芜湖,蚌埠,淮南,马鞍山,安庆,黄山",
		"福建|福州,厦门,莆田,泉州,漳州,南平,龙岩",
		"江西|南昌,景德镇,九江,赣州,吉安,上饶",
		"山东|济南,青岛,淄博,烟台,潍坊,济宁,泰安,威海",
		"河南|郑州,开封,洛阳,平顶山,安阳,新乡,南阳",
		"湖北|武汉,黄石,十堰,宜昌,襄阳,荆州,孝感",
		"湖南|长沙,株洲,湘潭,衡阳,岳阳,常德,张家界",
		"广东|广州,深圳,珠海,汕头,佛山,东莞,中山,湛江",
		"海南|海口,三亚,三沙,儋州",
		"四川|成都,自贡,攀枝花,泸州,绵阳,乐山,南充,宜宾",
		"贵州|贵阳,六盘水,遵义,安顺,毕节,铜仁",
		"云南|昆明,曲靖,玉溪,保山,昭通,丽江,大理",
		"陕西|西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林",
		"甘肃|兰州,嘉峪关,金昌,白银,天水,酒泉",
		"青海|西宁,海东,海西,玉树",
		"台湾|台北,新北,桃园,台中,台南,高雄",
		"内蒙古|呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔",
		"广西|南宁,柳州,桂林,梧州,北海,玉林",
		"西藏|拉萨,日喀则,昌都,林芝,山南",
		"宁夏|银川,石嘴山,吴忠,固原,中卫",
		"新疆|乌鲁木齐,克拉玛依,吐鲁番,哈密,喀什,伊犁",
		"香港|中西区,湾仔区,东区,南区,油尖旺区,九龙城区,沙田区",
		"澳门|澳门半岛,氹仔,路环",
	};

	public MyDatabase(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE province (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, provinceid INTEGER, name TEXT)");
		SQLiteStatement province = db.compileStatement("INSERT INTO province (id, name) VALUES (?, ?)");
		SQLiteStatement city = db.compileStatement("INSERT INTO city (id, provinceid, name) VALUES (?, ?, ?)");
		for (int i = 0; i < DATA.length; i++) {
			long provinceId = i + 1;
			String[] parts = DATA[i].split("\\|");
			province.bindLong(1, provinceId);
			province.bindString(2, parts[0]);
			province.executeInsert();
			String[] cities = parts[1].split(",");
			for (int j = 0; j < cities.length; j++) {
				city.bindLong(1, provinceId * 100 + j + 1);
				city.bindLong(2, provinceId);
				city.bindString(3, cities[j]);
				city.executeInsert();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS province");
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
	}

	/** 所有省份 (id, name), 已在第一行 */
	public Cursor getProvinces() {
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM province ORDER BY id", null);
		c.moveToFirst();
		return c;
	}

	/** 该省份的城市 (id, name), 已在第一行 */
	public Cursor getCities(String provinceid) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, name FROM city WHERE provinceid = ? ORDER BY id",
				new String[] { provinceid });
		c.moveToFirst();
		return c;
	}
}
