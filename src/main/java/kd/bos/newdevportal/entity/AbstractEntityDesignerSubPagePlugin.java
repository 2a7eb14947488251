/*
 * Base of the pages the entity designer hosts (business control, extension control). The page is
 * opened with the designed entity's id in the "entityId" custom parameter. When the designer saves
 * it calls mergeModel so the page folds its model into the designer's metadata maps, and when the
 * designed entity changes it calls entityMetadataChanged so the page can reload.
 */
package kd.bos.newdevportal.entity;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public abstract class AbstractEntityDesignerSubPagePlugin extends AbstractFormPlugin {
	private static final String ENTITY_ID = "entityId";

	/**
	 * The stored entity metadata named by entityId, read on every call; null when none is stored.
	 */
	protected EntityMetadata getEntityMetadata() {
		return (EntityMetadata) MetadataDao.readMeta(getEntityId(), MetaCategory.Entity);
	}

	/**
	 * The stored form metadata of the same id.
	 */
	protected FormMetadata getFormMetadata() {
		return (FormMetadata) MetadataDao.readMeta(getEntityId(), MetaCategory.Form);
	}

	private String getEntityId() {
		return (String) getView().getFormShowParameter().getCustomParam(ENTITY_ID);
	}

	/**
	 * Folds the page's model into the main entity context and the entity metadata map given by the
	 * designer; returns what the page wants reported back.
	 */
	public abstract Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
			Map<String, Object> entityMeta);

	/**
	 * Same with the form metadata map as well; pages that only touch the entity leave it aside.
	 */
	public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
			Map<String, Object> entityMeta, Map<String, Object> formMeta) {
		return mergeModel(subModel, mainEntityContext, entityMeta);
	}

	/**
	 * Called after the designed entity changed; true when the page reloaded.
	 */
	public boolean entityMetadataChanged() {
		return false;
	}
}
