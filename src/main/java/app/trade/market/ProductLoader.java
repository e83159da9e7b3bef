/*
 * Parses the code index packet into the inherited ProductCodeTable lookups, then indexes stock
 * codes by name in products. load reads its sections in a fixed order: futures, option groups,
 * foreign futures, named foreign-futures groups, stocks, crypto, then two trailing integers. Each
 * parsed code goes into its per-type map and also into the shared by-code, by-name and by-id
 * lookups. After a successful load the loaded flag makes later calls return true without reading,
 * and getInstance creates the shared instance on its first call.
 */
package app.trade.market;

import trade.data.CodeGroup;
import trade.data.CodeMap;
import trade.data.ForeignFuturesCode;
import trade.data.KeyedList;
import trade.data.OptionCode;
import trade.data.ProductCode;
import trade.data.ProductCodeTable;
import trade.data.ProductType;
import trade.data.StockCode;

import java.util.Collection;

import app.protocol.PacketReader;

import logging.ErrorLogger;

/**
 * Loads the product code tables once from the code index packet and
 * keeps the stock codes indexed by name.
 */
public final class ProductLoader extends ProductCodeTable
{
	public static volatile ProductLoader instance = null;

	public static ProductLoader getInstance()
	{
		if (instance == null)
			instance = new ProductLoader();
		return instance;
	}

	public boolean loaded;
	public final CodeMap products;

	public ProductLoader()
	{
		super();

		loaded = false;
		products = new CodeMap();
	}

	public final boolean load(PacketReader packet)
	{
		// After a successful load the packet is not read at all.
		if (loaded)
			return true;

		CodeMap map;
		boolean ok = false;

		try {
			String version = packet.readString();
			// only the "102" layout is understood
			if (version != null && version.equals("102")) {
				// Each section starts with a count followed by that many records. A null or
				// different version skips all parsing, and the method returns false.
				map = (CodeMap) productLists.get(ProductType.PRODUCT_FUTURES.toIndex());
				
				int cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					ProductCode c = new ProductCode(ProductType.PRODUCT_FUTURES);
					c.parse(packet);

					map.put(c.code, c);
					allByCode.put(c.code, c);
					allByName.put(c.name, c);
					codesById.put(c.codeId, c);
				}

				map = (CodeMap) productLists.get(ProductType.PRODUCT_OPTIONS.toIndex());
				cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					// Each option group carries two option lists with separate counts. The first
					// list fills a group added to keyedGroups and the second fills a group added
					// to secondaryGroups. Every option from either list also goes into the options
					// map and the shared lookups.
					int mktId, grp1Id;
					mktId = packet.readInt();
					grp1Id = packet.readInt();
					KeyedList grp1 = new KeyedList();
					grp1.marketId = mktId;
					grp1.productId = grp1Id;
					keyedGroups.add(grp1);
					// the second group shares the market and product ids of the first
					KeyedList grp2 = new KeyedList();
					grp2.marketId = grp1.marketId;
					grp2.productId = grp1.productId;
					secondaryGroups.add(grp2);
					
					int optcnt = packet.readInt();
					for (int opti=0; opti<optcnt; opti++) {
						OptionCode opt = new OptionCode();
						opt.parse(packet);
						map.put(opt.code, opt);
						allByCode.put(opt.code, opt);
						allByName.put(opt.name, opt);
						codesById.put(opt.codeId, opt);
						grp1.codes.add(opt);
					}
					optcnt = packet.readInt();
					for (int opti=0; opti<optcnt; opti++) {
						OptionCode opt = new OptionCode();
						opt.parse(packet);
						map.put(opt.code, opt);
						allByCode.put(opt.code, opt);
						allByName.put(opt.name, opt);
						codesById.put(opt.codeId, opt);
						grp2.codes.add(opt);
					}
				}
				
				map = (CodeMap) productLists.get(ProductType.PRODUCT_FOREIGN_FUTURES.toIndex());
				cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					ForeignFuturesCode c = new ForeignFuturesCode();
					c.parse(packet);
					map.put(c.code, c);
					allByCode.put(c.code, c);
					allByName.put(c.name, c);
					codesById.put(c.codeId, c);
				}
				
				cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					String key = packet.readString();
					// These strings are read only to move the reader on to the group name.
					String unused1 = packet.readString();
					String unused2 = packet.readString();
					String groupName = packet.readString();
					CodeGroup group = new CodeGroup(this);
					group.groupName = groupName;
					
					int grpcnt = packet.readInt();
					for (int grpi=0; grpi<grpcnt; grpi++) {
						String code = packet.readString();
						// This section has to come after the foreign futures section because its
						// codes are looked up among them. A code that is not found is skipped, so
						// a group can end up empty.
						ForeignFuturesCode c = (ForeignFuturesCode)findForeignFuture(code);
						if (c != null)
							group.codes.add(c);
					}

					groupsByName.put(key, group);
				}

				map = (CodeMap) productLists.get(ProductType.PRODUCT_STOCKS.toIndex());
				cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					StockCode c = new StockCode();
					c.parse(packet);
					map.put(c.code, c);
					allByCode.put(c.code, c);
					allByName.put(c.name, c);
					codesById.put(c.codeId, c);
				}

				map = (CodeMap) productLists.get(ProductType.PRODUCT_CRYPTO_CURRENCY.toIndex());
				cnt = packet.readInt();
				for (int i=0; i<cnt; i++) {
					ProductCode c = new ProductCode(ProductType.PRODUCT_CRYPTO_CURRENCY);
					c.parse(packet);
					
					map.put(c.code, c);
					allByCode.put(c.code, c);
					allByName.put(c.name, c);
					codesById.put(c.codeId, c);
				}
				
				// Both trailing integers are read from the packet but not kept.
				int unused1 = packet.readInt();
				int unused2 = packet.readInt();

				ok = true;
			}
		} catch (Exception ex) {
			// Any exception during parsing is logged and makes the load fail. Codes added before
			// the exception stay in the tables and loaded stays false, so a later call parses a
			// packet again.
			ErrorLogger.log(ProductCodeTable.class, ex);
			ok = false;
		}

		if (!ok)
			return false;

		loaded = true;
	
		// The name index is built only after a complete parse. It uses each stock code's name as
		// the key.
		map = (CodeMap) productLists.get(ProductType.PRODUCT_STOCKS.toIndex());
		for (ProductCode product : (Collection<ProductCode>) map.values()) {
			String code = product.name;
			products.put(code, product);
		}
		
		return true;
	}
}
