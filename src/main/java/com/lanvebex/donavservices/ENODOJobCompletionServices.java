/*
 * Determines, for objects identified by physical id, whether they belong to a family model, which
 * CAD origin and source format they carry, and which representation stands for them, by running
 * select queries on business objects through the shared Context. Results are cached in instance
 * maps that later calls read back: rep-to-reference links written by IsPartOfFamily and
 * getSourceFormat let GetModelIdentifier and IsFamilyAlreadyProcessed accept a rep id in place of
 * its reference. getCADOrigin only reads origins stored by IsPartOfFamily, and getRepInterfaces
 * only reads what getSourceFormat stored, so each returns nothing useful unless its filler ran
 * first for the same id.
 */
package com.lanvebex.donavservices;

import com.lanvebex.derivedoutput.docommonservices.ENODocumentAccess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance keeps its caches for its whole life, and no method removes entries, so a result
 * computed once is reused by every later call on the same id.
 */
public class ENODOJobCompletionServices {

	/**
	 * Returned as the value in GetModelIdentifier's map, next to the model's physical id.
	 */
	public static final String TYPE_XCADMODELREPREFERENCE= "XCADModelRepReference";
	/**
	 * The interface selectables in this group yield text that callers compare to TRUE, ignoring
	 * case.
	 */
	public static final String attrXCADItemExt = "interface[XCADItemExtension]";
	public static final String attrXCADRepExtension = "interface[XCADRepExtension]";
	public static final String attrCOEXV5NativeExtension= "interface[COEXISTENCEV5NativeExtension]";
	public static final String attrXCADExtension = "interface[XCADExtension]";
	/**
	 * Navigates from a reference to its representations and yields one entry per VPMRepInstance;
	 * callers read it as a list.
	 */
	public static final String attrRepPhyID          = "from[VPMRepInstance].to.physicalid";  
	public static final String attrRefCADOrigin      = "attribute[XCADExtension.V_CADOrigin]";
	/**
	 * Navigates the other way, from a representation up to its owning reference; only the first
	 * entry is ever used.
	 */
	public static final String attrRefPhyID     	 = "to[VPMRepInstance].from.physicalid";
	
	
	private static final Logger _log = LoggerFactory.getLogger(ENODOJobCompletionServices.class);

	private Context _Context;
	
	/**
	 * Maps a reference physical id to the physical id of its family model; filled by
	 * IsPartOfFamily and GetFamilyIds.
	 */
	private Map<String, String> _mapRefToModel;
	/**
	 * Maps a representation id to its reference id, so lookups given a rep id can resolve it to
	 * the reference first.
	 */
	private Map<String, String> _mapRepToRef;
	/**
	 * Keyed by representation id; an entry exists only when a master stream descriptor was found.
	 */
	private Map<String, String> _mapRepToSourceFormat;
	/**
	 * Keyed by representation id; holds the interfaces of the objects that point to that
	 * representation.
	 */
	private Map<String, StringList> _mapRepRefInterface;
	
	/**
	 * Reference ids already listed under a model by GetFamilyIds, used to avoid processing one
	 * family twice.
	 */
	private Set<String> _setRefPhysId;


	/**
	 * CAD origin per physical id; the only writer is IsPartOfFamily.
	 */
	private Map<String, String> _mapObjToCADOrigin;

	
	/**
	 * Origins that get family data; IsPartOfFamily returns false for any origin not listed here.
	 */
	private static final List<String> lstFamilyCADOrigin= Arrays.asList(
			"SOLIDWORKS"
			);

	public ENODOJobCompletionServices (Context context) {
		
		_Context         = context;
		_mapRefToModel   = new HashMap<>();
		_mapRepToRef     = new HashMap<>();
		_setRefPhysId    = new HashSet<>();
		_mapRepToSourceFormat = new HashMap<>();
		_mapObjToCADOrigin    = new HashMap<>();
		_mapRepRefInterface   = new HashMap<>();
	}

	/**
	 * Returns true when the object, or the reference behind a representation, is linked to a
	 * family model, and records its CAD origin along the way. Any exception inside is logged and
	 * turned into false, so callers cannot tell a failure from a non-family object.
	 */
	public boolean IsPartOfFamily(String physId) throws Exception {
		_log.debug(" IsPartOfFamily() - entering for PhysID={}", physId);
		
		boolean isPartOfFamily = false;
		
		try {
		
			// A rep id seen before is swapped for its reference, since the model cache is keyed by
			// reference.
			String resolvedPhysId = physId;
			if (_mapRepToRef.containsKey(physId))
				resolvedPhysId = _mapRepToRef.get(physId);		
			
			String cachedModelPhysId = _mapRefToModel.get(resolvedPhysId);
			// Cache hit: the origin is copied from the model's entry and stored under the resolved
			// reference id, with no query.
			if (cachedModelPhysId!=null) {
				String cadOrigin = _mapObjToCADOrigin.get(cachedModelPhysId);
				_log.debug("Is part of a family (info in cache)==> cadOrigin={}", cadOrigin);
				isPartOfFamily=true;
				_mapObjToCADOrigin.put(resolvedPhysId, cadOrigin);
			}
			else {
				_log.debug("Before getting object details");
				StringList objIds = new StringList(1);
				objIds.add(physId);			  
	
				StringList selectables = new StringList(8);
				selectables.add("physicalid");
				selectables.add("type");
				selectables.add("type.kindof[Drawing]");
				selectables.add("type.kindof[PLMCoreRepReference]");
				selectables.add("attribute[XCADRepExtension.V_CADFileOrigin]");		
				selectables.add("attribute[PLMEntity.V_usage]"); 
				selectables.add(attrRefPhyID);
				selectables.add(attrRefCADOrigin);
				selectables.add(attrXCADItemExt);
				String xcadItemAttr = "to[XCADItem].from.physicalid";
				selectables.add(xcadItemAttr);
				boolean expandRelationships = false;
				
				// Single-object query; element 0 is assumed to exist for the requested id.
				BusinessObjectWithSelectList objData = BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, expandRelationships);		
	
				BusinessObjectWithSelect busObj =  objData.getElement(0);
				
				String cadFileOrigin = busObj.getSelectData("attribute[XCADRepExtension.V_CADFileOrigin]");
				
				String isDrawing =busObj.getSelectData("type.kindof[Drawing]");
				_log.debug("inputIsDrawing: {}", isDrawing);

				// Drawings never belong to a family; their origin is recorded, with the default
				// applied, before returning.
				if (isDrawing.equalsIgnoreCase("TRUE")) {
					// no origin recorded: default to 3DEXPERIENCE
					if (cadFileOrigin==null || cadFileOrigin.isEmpty())
						cadFileOrigin="3DEXPERIENCE";
					_log.debug("Drawing CADOrigin = {}", cadFileOrigin);
					_mapObjToCADOrigin.put(physId, cadFileOrigin);				
					return false;				
				}
	
				String isRep =busObj.getSelectData("type.kindof[PLMCoreRepReference]");
				_log.debug("inputIsRepresentation: {}", isRep);
	
				boolean xcadItemExtensionFound = false;
		
				String refPhysId = physId;
				if (isRep.equalsIgnoreCase("TRUE")) {
					_log.debug("It is a {} Rep", cadFileOrigin);
	
					String usage = busObj.getSelectData("attribute[PLMEntity.V_usage]");    
					_log.debug("inputIs3DPart: {}", usage);
	
					// Only these three usages lead on to the reference; any other usage keeps
					// refPhysId equal to the rep's own id.
					if( usage.equalsIgnoreCase("3DPart") || usage.equalsIgnoreCase("SIMShape") || usage.equalsIgnoreCase("Internal3DShape") ) {
		
						refPhysId = busObj.getSelectDataList(attrRefPhyID).get(0);
		
						_log.debug("Before getting details for Ref physicalid: {}", refPhysId) ;
						
						// The lists are reused for a second query, so from here objData describes
						// the reference, and the extension and XCADItem reads below apply to it.
						objIds.clear();
						objIds.add(refPhysId);
						selectables.clear();
						selectables.add("physicalid");
						selectables.add(attrXCADItemExt);
						selectables.add(xcadItemAttr);
						selectables.add(attrRefCADOrigin);
						objData = BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, expandRelationships);					
						
						_log.debug("After getting object details");
		
						// Remembered so later rep-id lookups resolve to this reference.
						_mapRepToRef.put(physId, refPhysId);
						
					} else {
						_log.warn("It is NOT a Ref 3DPart!!!");
					}
				} else {
					// For a non-representation the origin comes from the reference attribute and
					// replaces the file-origin value read earlier.
					cadFileOrigin = objData.getElement(0).getSelectData(attrRefCADOrigin);

					refPhysId = physId;
					_log.debug("It is a Ref physicalid: {}, cadOrigin={}", refPhysId, cadFileOrigin) ;
				}
	
				if (cadFileOrigin==null || cadFileOrigin.isEmpty())
					cadFileOrigin="3DEXPERIENCE";
				
				_log.debug("finally CADOrigin = {}", cadFileOrigin);
				// The origin is stored under the input id before the family gate, so getCADOrigin
				// works even when this call returns false.
				_mapObjToCADOrigin.put(physId, cadFileOrigin);	
				
				// FAMILY DATA GENERATION ONLY FOR SPECIFIC TYPES			
				if (!lstFamilyCADOrigin.contains(cadFileOrigin)) {
					_log.debug("Family data support is not needed for {} CAD", cadFileOrigin);
					return false;
				}				
				
				// A reference already mapped to a model, for instance by GetFamilyIds, counts as a
				// family member without checking extensions.
				if (_mapRefToModel.containsKey(refPhysId)) {
					_log.debug("Is part of a family (info in cache)");
					isPartOfFamily=true;
				}
				else {
	
					String xcadItemExtFound = objData.getElement(0).getSelectData(attrXCADItemExt);
					_log.debug("XCADItemExtFound: {}", xcadItemExtFound);
					if (xcadItemExtFound.equalsIgnoreCase("TRUE"))	
						xcadItemExtensionFound = true;
	
					_log.debug(" After XCADItem Check bXCADItemExtensionFound = {}", xcadItemExtensionFound);
	
					if (xcadItemExtensionFound) {
	
						_log.debug("XCADItemExtension found: navigate to XCADModelRepReference");
	
						// Takes the first object linked through XCADItem as the model; a blank id
						// leaves isPartOfFamily false.
						String xcadRepRefPhysId = objData.getElement(0).getSelectDataList(xcadItemAttr).get(0);
		
						_log.debug("xCADRepRefPhyID: {}", xcadRepRefPhysId);
						if (xcadRepRefPhysId!=null && !xcadRepRefPhysId.isEmpty()) {
	
							_log.debug("Is part of a family");
							isPartOfFamily=true;
		
							_mapRefToModel.put(refPhysId, xcadRepRefPhysId);
							
							// The model inherits the member's origin, which is what the cache-hit
							// branch later copies.
							_mapObjToCADOrigin.put(xcadRepRefPhysId, cadFileOrigin);
						}
					}
				}		
			}

		} catch (Exception e) {
			_log.error(" ERROR => Exception in IsPartOfFamily", e);
			return false;
		}
		_log.debug(" IsPartOfFamily() - exiting bPartOfFamily={}", isPartOfFamily);
		return isPartOfFamily;
	}



	/**
	 * Reads the caches only, with no query. Returns at most one entry, model id to the model type
	 * name, or an empty map when the id (or its reference) has no known model; e.g. rep X
	 * resolving to reference R with R mapped to M gives {M: XCADModelRepReference}.
	 */
	public Map<String, String> GetModelIdentifier(String physId) {

		_log.debug(" GetModelIdentifier() - entering with PhysID={}", physId);				
		Map<String, String> modelIdentifiers = new HashMap<>();
		
		String resolvedPhysId = physId;
		if (_mapRepToRef.containsKey(physId))
			resolvedPhysId = _mapRepToRef.get(physId);

		if (_mapRefToModel.containsKey(resolvedPhysId))
			modelIdentifiers.put(_mapRefToModel.get(resolvedPhysId), TYPE_XCADMODELREPREFERENCE);

		_log.debug(" GetModelIdentifier");

		return modelIdentifiers;

	}

	/**
	 * Lists the objects the given model reaches through XCADItem, as physical id to type, and
	 * records each one as belonging to this model. On an exception the entries gathered so far are
	 * returned rather than an empty map.
	 */
	public Map<String, String> GetFamilyIds(String physId) throws Exception {

		_log.debug(" GetFamilyIds() - entering with PhysID={}", physId);				
		Map<String, String> familyIds = new HashMap<>();

		try {
			_log.debug("Before getting XCADItem details");

			StringList objIds = new StringList(1);
			objIds.add(physId);			  

			StringList selectables = new StringList(4);
			selectables.add("physicalid");

			selectables.add("type");
			String typeSelect = "from[XCADItem].to.type";
			selectables.add(typeSelect);
			String physIdSelect = "from[XCADItem].to.physicalid";
			selectables.add(physIdSelect);

			BusinessObjectWithSelectList objData = BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, false);
			_log.debug("After getting XCADItem details");

			StringList refPhysIds = objData.getElement(0).getSelectDataList(physIdSelect);
			StringList refTypes = objData.getElement(0).getSelectDataList(typeSelect);
			int size = refPhysIds.size();

			// The id and type lists come from the same relationship walk and are read at the same
			// index; e.g. targets R1 and R2 give {R1: type1, R2: type2}, both ids go into
			// _setRefPhysId, and each maps back to physId.
			for (int i = 0; i < size; i++) {
				String refType = refTypes.get(i);
				String refPhysId = refPhysIds.get(i);
				familyIds.put(refPhysId, refType);

				_setRefPhysId.add(refPhysId);
				_mapRefToModel.put(refPhysId, physId);
			}
			_log.debug("mapFamilyIds : {}", familyIds);

		} catch (Exception e) {
			_log.error(" ERROR => Exception in GetFamilyIds", e);
			return familyIds;
		}

		_log.debug(" GetFamilyIds() - exiting");

		return familyIds;
	}


	/**
	 * True only for ids listed by an earlier GetFamilyIds, either directly or through a cached
	 * rep-to-reference link.
	 */
	public boolean IsFamilyAlreadyProcessed(String physId) throws Exception {
		
		_log.debug("IsFamilyAlreadyProcessed() - entering with PhysID={}", physId);	
		
		boolean alreadyProcessed = _setRefPhysId.contains(physId);
		
		if (!alreadyProcessed && _mapRepToRef.containsKey(physId)) {
			String refPhysId = _mapRepToRef.get(physId);
			alreadyProcessed = _setRefPhysId.contains(refPhysId);			
		}
		_log.debug(" IsFamilyAlreadyProcessed() - exiting bFound={}", alreadyProcessed);
		return alreadyProcessed;
	}	

	
	
	/**
	 * Returns the source format of the object's representation, or an empty string when no single
	 * representation can be chosen or a query fails. The cache is keyed by representation id, so a
	 * reference id misses it and is queried again on each call.
	 */
	public String getSourceFormat(String physId) throws Exception {

		_log.debug(" getSourceFormat() - entering with PhysID={}", physId);				
		String sourceFormat = _mapRepToSourceFormat.get(physId);
		
		if (sourceFormat==null) { 
	
			try {
				
				String repPhysId = physId;
				
				StringList objIds = new StringList(1);
				objIds.add(physId);			  
	
				StringList selectables = new StringList(4);
				selectables.add("type.kindof[Document]");
				selectables.add("type.kindof[PLMCoreReference]");
				selectables.add(attrRepPhyID);
				selectables.add("attribute[PLMEntity.V_usage]"); 
				selectables.add("from[VPMRepInstance].to.attribute[PLMEntity.V_usage]"); 

				BusinessObjectWithSelectList objData = BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, false);
				_log.debug("After getting Object details");
	
				BusinessObjectWithSelect busObj =  objData.getElement(0);
				String isReference =busObj.getSelectData("type.kindof[PLMCoreReference]");
				_log.debug("inputIsRef: {}", isReference);		
	
				// Documents bypass both caches and get their stream info straight from
				// ENODocumentAccess under the authoring role.
				if (busObj.getSelectData("type.kindof[Document]").equalsIgnoreCase("TRUE")) {
					return new ENODocumentAccess().getDocumentStreamInfo(_Context, repPhysId, "authoring");
				}
	
				if (isReference.equalsIgnoreCase("TRUE")) {
					
					_log.debug("{} is a Reference", physId);
					int partCount= 0;
					int partIndex= -1;
					
					int unsupportedCount = 0;
					int unsupportedIndex = -1;
					
					StringList repPhysIds = busObj.getSelectDataList(attrRepPhyID);
			  		int size = repPhysIds.size();
					
					StringList repUsages = busObj.getSelectDataList("from[VPMRepInstance].to.attribute[PLMEntity.V_usage]");
		
					_log.debug("Rep Instance Size = {}", size);	
					_log.debug("Rep Usage retrieved = {}", repUsages);	  	
					
					// Selection: the first 3DPart wins at once; shape usages are counted;
					// DraftingRepresentation is ignored; anything else counts as unsupported. E.g.
					// [DraftingRepresentation, SIMShape, Foo] gives one shape at index 1, which is
					// chosen.
					for(int i=0; i<size; i++)
					{
						//select next repInstance in the stack
						String usage = repUsages.get(i);
		
						if (usage.equalsIgnoreCase("3DPart")) {
							// Setting the count to 1 overrides shapes counted earlier, so
							// [SIMShape, 3DPart] selects index 1.
							partCount=1;
							partIndex = i;
							break;
						}
						else 
							if (usage.equalsIgnoreCase("SIMShape") || usage.equalsIgnoreCase("3DShape") || usage.equalsIgnoreCase("Internal3DShape")) {
								partCount++;
								partIndex= i;
							}
							else
								if (!usage.equalsIgnoreCase("DraftingRepresentation")) {
									unsupportedCount++;
									unsupportedIndex = i;
									_log.debug("Unsupported V_Usage {}found while navigation", usage);
								}
					}
					// A single shape is preferred; failing that, a single unsupported rep is
					// taken; e.g. [3DShape, SIMShape] has two shapes and no unsupported rep, so
					// the reference is rejected with an empty string.
					if (partCount == 1 )
					{
						repPhysId = repPhysIds.get(partIndex);
						_log.debug("add entry : Rep physicalid: {}=>Ref {}  ", repPhysId, physId) ;	
						_mapRepToRef.put(repPhysId, physId);
					}
					else if(unsupportedCount == 1) {
						
						repPhysId = repPhysIds.get(unsupportedIndex);
		
						_log.debug("add entry : Rep physicalid: {}=>Ref {}  ", repPhysId, physId) ;
						_mapRepToRef.put(repPhysId, physId);
					} else {
						_log.warn("Invalid selected Reference - {}", physId);
						return "";
					}
				}
				else {
					// Anything that is neither a document nor a reference is treated as the
					// representation itself, so repPhysId stays physId.
					_log.debug("{} is a {}", physId, busObj.getTypeName());
				}
		
				computeSourceFormatOfRepresentation(repPhysId);
				// Can still be null when the representation has no master stream descriptor.
				sourceFormat = _mapRepToSourceFormat.get(repPhysId);
			} catch (Exception e) {
	
				_log.error(" ERROR => Exception in getSourceFormat", e);
				sourceFormat="";
			}
		}
		_log.debug(" getSourceFormat() - exiting SourceFormat={}", sourceFormat);
		return sourceFormat;
	}


	/**
	 * Pure cache read; it returns null and logs an error unless IsPartOfFamily already handled
	 * this exact id.
	 */
	public String getCADOrigin (String physId) {

		_log.debug(" getCADOrigin() - entering with PhysID={}", physId);				
		String cadOrigin = _mapObjToCADOrigin.get(physId);
		_log.debug(" getCADOrigin() - exiting CADOrigin={}", cadOrigin);				
		if (cadOrigin==null) {
			_log.error("null CAD Origin for {}", physId);
		}
		return cadOrigin; 
	}
	
	
	/**
	 * Fills the source-format and interface caches for one representation with one query, skipping
	 * all work when a format is already cached. Exceptions are logged and swallowed, leaving the
	 * cache without an entry.
	 */
	private void computeSourceFormatOfRepresentation(String physId) throws Exception  {
		
		_log.debug(" computeSourceFormatOfRepresentation() - entering  with PhysID={}", physId);	
		
		if (_mapRepToSourceFormat.get(physId)==null ) {

			try {
				
				StringList objIds = new StringList(1);
				objIds.add(physId);			  
	
				StringList selectables = new StringList(2);
				selectables.add("attribute[StreamDescriptors]");
				selectables.add("relationship[VPMRepInstance].from.interface");

				BusinessObjectWithSelect busObj =  BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, false).getElement(0);
							
				String streamDescriptors = busObj.getSelectData("attribute[StreamDescriptors]");
	
				StringList interfaces = busObj.getSelectDataList("relationship[VPMRepInstance].from.interface");
				
				// Stored before parsing the descriptors, so interfaces are cached even when no
				// format is found.
				_mapRepRefInterface.put(physId, interfaces);
	
				StreamDescriptorList streamDescriptorList = new StreamDescriptorList(streamDescriptors);
				StreamDescriptor masterSD = streamDescriptorList.getMasterSD();

				_log.debug("StreamDescriptor = {}", masterSD);
				
				if (masterSD!=null) {
					
					String typeLate = masterSD.getTypeLate();
					String persistencyType = masterSD.getPersistencyType();					
			
					_log.debug("Type of master stream is: {} ",typeLate);	
					_log.debug("extension of master stream is: {}",persistencyType);	
					
					// The persistency type is preferred; the late type is the fallback when it is
					// null or empty.
					if (persistencyType!=null && !persistencyType.isEmpty() )
						_mapRepToSourceFormat.put(physId, persistencyType);
					else					
						_mapRepToSourceFormat.put(physId, typeLate);				
				}

			} catch (Exception e) {
	
				_log.error(" ERROR => Exception in computeSourceFormatOfRepresentation", e);
			}
		}
		_log.debug(" computeSourceFormatOfRepresentation() - exiting");
	}
	/**
	 * Decides whether the object's stream matches the checked role on format 1, looking at the
	 * object itself or, for a non-representation, its first representation. Unlike the other
	 * queries, exceptions here are not caught and reach the caller.
	 */
	public Boolean isPartSupplyComponent(String physId) throws Exception
	{
		_log.debug(" isPartSupplyComponent() - entering  with PhysID={}", physId);	

		StringList objIds = new StringList(1);
			objIds.add(physId);			  
	
		StringList selectables = new StringList(8);
		selectables.add("physicalid");
		selectables.add("type.kindof[PLMCoreRepReference]");
		selectables.add("type.kindof[DOCUMENTS]");
		selectables.add(attrRepPhyID);
		selectables.add(attrXCADRepExtension);
		selectables.add(attrCOEXV5NativeExtension);
		selectables.add("attribute[StreamDescriptors]");
		selectables.add(attrXCADExtension);
	
		boolean expandRelationships = false;
	
		BusinessObjectWithSelect busObj =  BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, expandRelationships).getElement(0);	
		String isRepReference =busObj.getSelectData("type.kindof[PLMCoreRepReference]");
		
		if (busObj.getSelectData("type.kindof[DOCUMENTS]").equalsIgnoreCase("TRUE"))
					return false;
		
		if (!isRepReference.equalsIgnoreCase("TRUE"))
		{
			 // References carrying the XCAD extension are rejected before any navigation to a
			 // representation.
			 if (busObj.getSelectData(attrXCADExtension).equalsIgnoreCase("TRUE"))
				return false;
	
			//If it's not an XCAD
			String repPhysId = busObj.getSelectDataList(attrRepPhyID).get(0);
		
			objIds.clear();
			objIds.add(repPhysId);
			selectables.clear();
			selectables.add("attribute[StreamDescriptors]");
			selectables.add("physicalid");
			selectables.add(attrCOEXV5NativeExtension);
			selectables.add(attrXCADRepExtension);
			busObj =  BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, expandRelationships).getElement(0);
				
			_log.debug("After getting object details");
		}
		//exclude XCAD and MxCAD
		if (busObj.getSelectData(attrXCADRepExtension).equalsIgnoreCase("TRUE"))
			return false;
	
		if (busObj.getSelectData(attrCOEXV5NativeExtension).equalsIgnoreCase("TRUE"))
			return false;
	
		String streamDescriptors = busObj.getSelectData("attribute[StreamDescriptors]");
		StreamDescriptorList streamDescriptorList = new StreamDescriptorList(streamDescriptors);
		_log.debug("lstSDs={}", streamDescriptorList);
		StreamDescriptor masterSD = streamDescriptorList.getMasterSD();
		_log.debug("StreamDescriptor = {}", masterSD);
		// Both conditions must hold; a missing master descriptor gives false.
		if ( masterSD!=null && masterSD.getFormat() == 1&& masterSD.getRole().equalsIgnoreCase("CATIAV5INV6"))
		{
			_log.info ("role CATIAV5INV6 on format1 (and not CATIAV5PowerBy...): its a PartSupply");
			return true;
		}else
			return false;
	}
	
	/**
	 * Returns a single-entry map from the chosen representation id to its type, using the same
	 * selection rule as getSourceFormat without touching any cache. Returns null when a reference
	 * has no single usable representation or when a query fails.
	 */
	public  Map<String, String> getRepresentation(String physId) {

		_log.debug("getRepresentation Start - iPhysicalID = {}", physId);

		Map<String, String> representation = new HashMap<>();
		try {
			
			StringList objIds = new StringList(1);
				objIds.add(physId);			  
		
			StringList selectables = new StringList(16);
			
			selectables.add("physicalid");
			selectables.add("type.kindof[PLMCoreReference]");
			selectables.add("attribute[PLMEntity.V_usage]"); 
			selectables.add("relationship[VPMRepInstance].to.type");
			selectables.add("relationship[VPMRepInstance].to.physicalid");
			
			String usageSelect = "relationship[VPMRepInstance].to.attribute[PLMEntity.V_usage]"; 
			selectables.add(usageSelect);
			selectables.add("type");
			selectables.add("type.kindof[Document]");
			
			BusinessObjectWithSelect busObj =  BusinessObject.getSelectBusinessObjectData(_Context, objIds, selectables, false).getElement(0);

			String isRef =busObj.getSelectData("type.kindof[PLMCoreReference]");
			_log.debug("inputIsRef: {}", isRef);

			String isDoc =busObj.getSelectData("type.kindof[Document]");
			_log.debug("inputIsDoc: {}", isDoc);

			// The reference test comes first, so an object that is both a reference and a document
			// is handled as a reference.
			if (isRef.equalsIgnoreCase("TRUE"))
			{
				String usage = busObj.getSelectData("attribute[PLMEntity.V_usage]");
				_log.debug("inputIs3DPart: {}", usage);


				int partCount= 0;
				int partIndex= -1;
				
				int unsupportedCount = 0;
				int unsupportedIndex = -1;
				
				StringList repTypes = busObj.getSelectDataList("relationship[VPMRepInstance].to.type");		  		

				StringList repPhysIds = busObj.getSelectDataList("relationship[VPMRepInstance].to.physicalid");
				StringList repUsages = busObj.getSelectDataList(usageSelect);

				// Guards a null id list so a reference with no representations loops zero times
				// and ends in the null return.
				int repCount = Objects.isNull(repPhysIds) ? 0 : repPhysIds.size();
				
				_log.debug("Rep Instance Size = {}", repCount);	
				_log.debug("Rep Usage retrieved = {}", repUsages);
				
				for(int i=0; i<repCount; i++)
				{
					String repUsage = repUsages.get(i);
					String repType = repTypes.get(i);

					if (repUsage.equalsIgnoreCase("3DPart")) {
						partCount=1;
						partIndex = i;
						break;
					}
					else 
						if (repUsage.equalsIgnoreCase("SIMShape") || repUsage.equalsIgnoreCase("3DShape")|| repUsage.equalsIgnoreCase("Internal3DShape")) {
							partCount++;
							partIndex= i;
						}
						else
							if (!repUsage.equalsIgnoreCase("DraftingRepresentation")) { // drawing usage is not counted as unsupported
								unsupportedCount++;
								unsupportedIndex = i;
								_log.debug("Unsupported V_Usage {}, RepType {} found while navigation", repUsage, repType);
							}
				}

				String selectedPhysId;
				String selectedType;
				
				if (partCount == 1)
				{
					selectedPhysId  = repPhysIds.get(partIndex);
					selectedType = repTypes.get(partIndex);
	
					_log.debug("Selected Representation {} / {}", selectedType, selectedPhysId);
				}
				else if(unsupportedCount == 1) {
					
					selectedPhysId  = repPhysIds.get(unsupportedIndex);
					selectedType = repTypes.get(unsupportedIndex);
	
					_log.debug("Selected Representation {} / {}", selectedType, selectedPhysId);
				} else {
					_log.debug("Assembly / Not Supported Reference selected - {}", physId);

					return null;
				}
				_log.debug("Rep - Type {} physicalid: {}", selectedType, selectedPhysId);

				representation.put(selectedPhysId, selectedType);	         

			}
			else
				if (isDoc.equalsIgnoreCase("TRUE")) {
					
					_log.debug("Input is Document");

					// Documents are returned under their own id with the literal type Document
					// instead of their real type.
					representation.put(physId, "Document");
				}
				else {
					_log.debug("Input is Rep");
					String repType = busObj.getSelectData("type");					
					_log.debug("Rep - Type {} physicalid: {}", repType, physId);
	
					// Any other input is taken as a representation and reported with its own type.
					representation.put(physId, repType);	         	  	
				}

		} catch (Exception e) {
			_log.error("Exception in getRepresentation", e);
			return null;
		}

		_log.debug("getRepresentation End - Representation Type = {}", representation);
		return representation;
	}

	/**
	 * Returns the interfaces cached for a representation by getSourceFormat, or a new empty list
	 * when there is no entry.
	 */
	public StringList getRepInterfaces (String physId) 
	{
		return _mapRepRefInterface.getOrDefault(physId, new StringList());
	}
}
